/*
 * Drives the pattern lock end to end under Robolectric. A login reaches the inject expiry alert,
 * and a private EasyappUtil method is invoked reflectively to go on behind that gate. The
 * LockActivity started for result is then built from that same intent and fed real touch events.
 * Its result is handed back to EasyappUtil so the flow continues. utilController and
 * lockController are set by launch and startLock, and tests tear them down to end the app or the
 * lock before the next step. setUp leaves one stub account, alice, and no engine connection, so
 * each test starts from the same state.
 */
package com.garsadex.activitylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.activitylock.view.PersonalAreaWarnView;
import com.garsadex.activitylock.view.LockPatternView;
import com.garsadex.ssl.easyapp.EasyAppClient;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;
import com.garsadex.stub.Accounts;
import com.garsadex.stub.Screen;
import com.garsadex.stub.WorkAuthInfoProvider;
import com.garsadex.test.EmptyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Recording the pattern after the first login, the lock at start, the guard. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
	private Application app;
	/**
	 * Set by launch; tests destroy it to end the app before a relaunch or before the user's
	 * activity takes over.
	 */
	private ActivityController utilController;
	/**
	 * Set by startLock to the controller of the latest lock, so loginAndRecord can end that lock
	 * before returning.
	 */
	private ActivityController lockController;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Granted before any launch, so every flow below runs with the phone-state and storage
		// permissions already held.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Only alice with password secret exists, which are the credentials launchAndLogin types.
		Accounts.clear();
		Accounts.add("alice", "secret");
		// The client is a singleton shared across tests, so a connection left by an earlier test
		// is dropped here.
		EasyAppClient.getInstance().disconnect();
		ErrorStrings.ensureInitialized();
	}

	/**
	 * Polls up to 100 rounds; each lets Screen settle and advances the main looper 100 ms, so at
	 * most about 10 s of simulated time pass. The final assert makes a timeout fail the test
	 * instead of returning quietly.
	 */
	private static void await(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Screen.settle(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	private static AlertDialog awaitExpiryAlert(AlertDialog previous) {
		// The latest dialog survives across launches in a test, so a caller passes the alert it
		// already saw and only a newer one with the INJECT_EXPIRED message counts.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog() != null
				&& Messages.INJECT_EXPIRED.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Depth-first search returning the first view of the given type whose text or hint equals
	 * text, or any view of that type when text is null. A non-null text casts to TextView, so type
	 * must then be a TextView kind.
	 */
	private static View find(View v, Class type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(String.valueOf(((TextView) v).getText()))
				|| text.equals(String.valueOf(((TextView) v).getHint()))))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static View find(Activity a, Class type, String text) {
		return find(a.getWindow().getDecorView(), type, text);
	}

	private static String message(Activity lock) {
		// Takes the first TextView in the lock's tree, which these tests read as the lock's status
		// line.
		return ((TextView) find(lock, TextView.class, null)).getText().toString();
	}

	/** Draws through the cells' centres with real touch events, then lets the view report. */
	private static void draw(Activity lock, int... cells) {
		LockPatternView view = (LockPatternView) find(lock, LockPatternView.class, null);
		// The view is split into a 3x3 grid, with cell c at column c % 3 and row c / 3. For a
		// width of 300, cell is 100 and cell 5 is touched at (250, 150).
		float cell = view.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		// Runs one step past the last cell, and that step repeats the last cell as the UP. For
		// 0,1,2 this sends DOWN at 0, MOVE at 1, MOVE at 2 and UP at 2.
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share down time t and step 20 ms apart.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, cell * (c % 3 + 0.5f), cell * (c / 3 + 0.5f), 0));
		}
		// 250 ms of main-looper time lets work posted by the drawing run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	private static void click(Activity a, String text) {
		// A missing view makes find return null, so an absent button fails here with
		// NullPointerException; the looper is idled so the click's effects land first.
		find(a, TextView.class, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EasyappUtil launch() {
		// A launcher MAIN intent, so the activity starts the same way a home-screen tap would
		// start it.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, EasyappUtil.class.getName());
		utilController = Robolectric.buildActivity(EasyappUtil.class, main).setup();
		return (EasyappUtil) utilController.get();
	}

	/** Launches the app, logs in with the form and stops at the inject expiry alert. */
	private EasyappUtil launchAndLogin() {
		EasyappUtil util = launch();
		// The form counts as ready once the User name field exists and is shown; the password
		// field is found by its text or hint the same way.
		await(() -> find(util, TextView.class, "User name") != null && find(util, TextView.class, "User name").isShown());
		((TextView) find(util, TextView.class, "User name")).setText("alice");
		((TextView) find(util, TextView.class, "Password")).setText("secret");
		click(util, Messages.LOGIN);
		awaitExpiryAlert(null);
		return util;
	}

	/** Behind the expiry gate: what follows it. */
	private static void invoke(EasyappUtil util, String name) throws Exception {
		// No parameter types are given, so name must be a no-argument method declared on
		// EasyappUtil itself. The looper is idled afterwards so anything the method posts, such as
		// starting the lock, has happened before the caller looks.
		Method m = EasyappUtil.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(util);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity startLock(Activity from, int requestCode, int type) {
		// Consumes the next for-result start from the activity and checks its request code, its
		// LockActivity target and its AuthType extra (-1 when absent). Tests use request 4 with
		// type 1 to record and request 3 with type 0 to unlock.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals(LockActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(type, started.intent.getIntExtra("EasyApp.Lock.AuthType", -1));
		lockController = Robolectric.buildActivity(LockActivity.class, started.intent).setup();
		return (Activity) lockController.get();
	}

	private static void returnResult(EasyappUtil util, Activity lock) {
		// An unfinished lock has no result to deliver, so finishing is asserted first. The lock's
		// own intent stands in as the request when its result code and data go back to util.
		assertTrue(lock.isFinishing());
		shadowOf(util).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first login up to the saved pattern 0-1-2-5. */
	private EasyappUtil loginAndRecord(boolean refusals) throws Exception {
		EasyappUtil util = launchAndLogin();
		invoke(util, "onAuthPassed");
		Activity lock = startLock(util, 4, 1);
		// The refusals come in this order. Three cells are too short. Four cells are taken and a
		// second drawing is asked for. A different second drawing is a mismatch, whose confirm
		// button keeps the lock open. Reset then starts the recording over.
		if (refusals) {
			draw(lock, 0, 1, 2);
			assertEquals(ErrorStrings.messages.patternTooShort, message(lock));
			draw(lock, 0, 1, 2, 4);
			// One simulated second lets the prompt switch to drawAgain before it is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(ErrorStrings.messages.drawAgain, message(lock));
			draw(lock, 0, 1, 2, 5);
			assertEquals(ErrorStrings.messages.patternMismatch, message(lock));
			click(lock, ErrorStrings.messages.confirmButton);
			assertFalse(lock.isFinishing());
			click(lock, ErrorStrings.messages.resetButton);
		}
		// The same four cells drawn twice, a second apart, are recorded, and confirm sets
		// RESULT_OK.
		draw(lock, 0, 1, 2, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		draw(lock, 0, 1, 2, 5);
		assertEquals(ErrorStrings.messages.patternRecorded, message(lock));
		click(lock, ErrorStrings.messages.confirmButton);
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		returnResult(util, lock);
		// Ending the lock here lets a later startLock in the same test build a fresh one.
		lockController.pause().stop().destroy();
		return util;
	}

	@Test
	public void firstLoginRecordsThePattern() throws Exception {
		EasyappUtil util = loginAndRecord(true);
		// The pattern is stored as its cell digits in order, so 0-1-2-5 becomes 0125, and the
		// failure count is reset to 0.
		String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), "easyapp_lock.properties").toPath()));
		assertTrue(saved, saved.contains("LockPassword=0125"));
		assertTrue(saved, saved.contains("AuthFailedTimes=0"));
		// Once the pattern is recorded, the app starts EmptyActivity and util finishes.
		assertEquals("com.garsadex.test.EmptyActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(util.isFinishing());
	}

	@Test
	public void nextLaunchAsksForThePattern() throws Exception {
		loginAndRecord(false);
		utilController.pause().stop().destroy();
		// the app ends: the engine's connection with it, the session stays in the session file
		EasyAppClient.getInstance().disconnect();
		// the saved gateway and session: the session login goes up to the expiry gate by itself
		AlertDialog firstLaunch = ShadowAlertDialog.getLatestAlertDialog();
		EasyappUtil util = launch();
		awaitExpiryAlert(firstLaunch);
		// the device is not authorized, so the lock at start waits behind the authorization check
		invoke(util, "startLockAuth");
		// Request 3 with type 0 is the unlock, unlike the recording's 4 and 1.
		Activity lock = startLock(util, 3, 0);
		assertTrue(lock.getIntent().getBooleanExtra("EasyApp.Lock.StartupAuth", false));
		assertEquals(ErrorStrings.messages.drawToUnlock, message(lock));

		draw(lock, 0, 1, 2, 4);
		// One wrong drawing raises the count to 1 and leaves 5 - 1 = 4 tries, shown through the
		// wrongPattern format.
		assertEquals(String.format(ErrorStrings.messages.wrongPattern, 4), message(lock));
		assertEquals(1, LockManager.getInstance().getAuthFailedTimes());
		assertFalse(lock.isFinishing());

		draw(lock, 0, 1, 2, 5);
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		// A correct drawing resets the failure count to 0.
		assertEquals(0, LockManager.getInstance().getAuthFailedTimes());
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		returnResult(util, lock);
		// goes on: the session login again, up to the expiry gate
		awaitExpiryAlert(first);

		// five failures in a row: the lock gives way to the password login, also at the next start
		for (int attempt = 0; attempt < 2; attempt++) {
			// The first pass draws a wrong pattern five times until the lock finishes cancelled.
			// The second pass draws nothing, because a count still at 5 makes the new lock finish
			// cancelled at once.
			invoke(util, "startLockAuth");
			lock = startLock(util, 3, 0);
			for (int i = 0; i < 5 && attempt == 0; i++) {
				assertFalse(lock.isFinishing());
				draw(lock, 4, 5, 6, 7);
			}
			assertTrue(lock.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
			assertEquals(5, LockManager.getInstance().getAuthFailedTimes());
		}
	}

	@Test
	public void guardLocksWhenTheAppComesBackLate() throws Exception {
		EasyappUtil util = loginAndRecord(false);
		// This is the user activity started after recording. The loop drains the remaining starts,
		// so the later getNextStartedActivity calls see only what the resumes start.
		Intent user = shadowOf(app).getNextStartedActivity();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		utilController.pause().stop().destroy();
		ActivityController userController = Robolectric.buildActivity(EmptyActivity.class, user).setup();
		Activity userActivity = (Activity) userController.get();

		userController.pause().stop();
		// Back after 30 s, the resume starts nothing.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		userController.restart().resume();
		assertNull(shadowOf(userActivity).getNextStartedActivity());

		userController.pause().stop();
		// After 61 s the resume starts LockActivity with type 0, not flagged as a startup check,
		// so the guard's limit lies between 30 and 61 seconds.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		userController.restart().resume();
		Intent lock = shadowOf(userActivity).getNextStartedActivity();
		assertNotNull(lock);
		assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(0, lock.getIntExtra("EasyApp.Lock.AuthType", -1));
		assertFalse(lock.getBooleanExtra("EasyApp.Lock.StartupAuth", true));
	}

	@Test
	public void workLockCountsInTheWorkAppThenGoesOnWithItsSession() throws Exception {
		// the work app: logged in on the same line without L3VPN, with a lock, hidden long ago
		WorkAuthInfoProvider.inputVpnUrl = WorkAuthInfoProvider.selectedVpnUrl = "https://127.0.0.1:18080";
		WorkAuthInfoProvider.loggedIn = true;
		// The live session the work app hands over; it is kept so the client's final session can
		// be checked against it.
		String twfid = WorkAuthInfoProvider.twfId = Accounts.openSession("alice", null);
		WorkAuthInfoProvider.lockPassword = "0125";
		WorkAuthInfoProvider.maxUnlockWrongTimes = 4;
		WorkAuthInfoProvider.unlockWrongTimes = 1;
		try {
			EasyappUtil util = launch();
			// No form is typed: the launch itself starts the work lock for result, with request 6.
			await(() -> shadowOf(util).peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult started = shadowOf(util).getNextStartedActivityForResult();
			assertEquals(6, started.requestCode);
			assertEquals(LockActivityForWork.class.getName(), started.intent.getComponent().getClassName());
			Activity lock = Robolectric.buildActivity(LockActivityForWork.class, started.intent).setup().get();

			draw(lock, 0, 1, 2, 4);
			// With a limit of 4 and one wrong already, a second wrong drawing leaves 2 tries and
			// writes the count of 2 back to the work app's provider.
			assertEquals(String.format(ErrorStrings.messages.wrongPattern, 2), message(lock));
			assertEquals(2, WorkAuthInfoProvider.unlockWrongTimes);
			draw(lock, 0, 1, 2, 5);
			assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
			// Success resets the work app's count to 0.
			assertEquals(0, WorkAuthInfoProvider.unlockWrongTimes);
			returnResult(util, lock);
			// goes on: VPN init and the login with the handed-over session, up to the expiry gate
			awaitExpiryAlert(null);
			assertEquals(twfid, EasyAppClient.getInstance().getTwfId());

			// outside the work area: only the warning
			WorkAuthInfoProvider.inWorkArea = false;
			// The same intent rebuilt outside the work area shows PersonalAreaWarnView and no
			// pattern view.
			lock = Robolectric.buildActivity(LockActivityForWork.class, started.intent).setup().get();
			assertNotNull(find(lock, PersonalAreaWarnView.class, null));
			assertNull(find(lock, LockPatternView.class, null));
		} finally {
			// a new process for the next test: the work app as installed, no handed-over session
			WorkAuthInfoProvider.reset();
			EasyAppClient.getInstance().clearLoginInfo();
		}
	}
}
