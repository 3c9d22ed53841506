/*
 * Checks the authorization that runs after another SDK app's shared session has logged in. A
 * session file is written under .easyapp_directory, EasyappUtil is launched, and onAuthPassed is
 * invoked reflectively past the expiry alert. The LoginConfig singleton is changed in place, so
 * its vpnLine, shareSession and lockEnabled are captured at class load and put back after each
 * test.
 */
package com.garsadex.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.config.ConfigManager;
import com.garsadex.config.LoginConfig;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;
import com.garsadex.ssl.vpn.common.SystemKeyProvider;
import com.garsadex.stub.Accounts;
import com.garsadex.stub.PubkeyHandler;
import com.garsadex.stub.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The authorization check after a type 19 login of a shared session. */
@RunWith(RobolectricTestRunner.class)
public class AuthorCheckTest {
	/**
	 * Captured once at class load, before any test changes the config; tearDown restores these
	 * values.
	 */
	static final LoginConfig config = ConfigManager.getInstance().getLoginConfig();
	static final String vpnLine = config.vpnLine;
	static final boolean shareSession = config.shareSession, lockEnabled = config.lockEnabled;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Every test here runs with sessions shared and the lock off; AuthorRankTest calls this
		// directly to get the same state.
		config.shareSession = true;
		config.lockEnabled = false;
		Accounts.clear();
	}

	@After
	public void tearDown() {
		config.vpnLine = vpnLine;
		config.shareSession = shareSession;
		config.lockEnabled = lockEnabled;
	}

	static void await(BooleanSupplier done) {
		// Unlike PatternLockTest's version, this only lets Screen settle and doesn't advance the
		// main looper itself. It is static so AuthorRankTest can reuse it.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Screen.settle(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Another SDK app's session in the shared directory; the login runs up to the expiry alert, then on behind it. */
	static String loginWithSharedSession(int rank, String line) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Accounts.add("alice", "pw");
		// The rank goes to the stub session: rank 2 passes the check's rank test, and rank 1 is
		// blocked in AuthorRankTest.
		String twfid = Accounts.openSession("alice", rank);
		File dir = new File(app.getFilesDir(), ".easyapp_directory");
		dir.mkdirs();
		// The name comes from the host and the device's system key, and the file holds one
		// Auth.Shared.Session property. The launch then finds it as another app's shared session
		// for 127.0.0.1.
		FileOutputStream out = new FileOutputStream(new File(dir, GarsadexAuthForward.generateFileName("127.0.0.1", SystemKeyProvider.getSystemKey(app))));
		out.write(("Auth.Shared.Session=" + twfid).getBytes("utf-8"));
		out.close();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, EasyappUtil.class.getName());
		EasyappUtil activity = Robolectric.buildActivity(EasyappUtil.class, main).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& Messages.INJECT_EXPIRED.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The line is changed only after the alert, so the session login uses the configured line
		// and only the check behind onAuthPassed sees the given one.
		config.vpnLine = line;
		Method passed = EasyappUtil.class.getDeclaredMethod("onAuthPassed");
		passed.setAccessible(true);
		passed.invoke(activity);
		return twfid;
	}

	@Test
	public void refusalOnTheTimerTellsLogsOutAndBringsEasyappUtilBack() throws Exception {
		// Port 1 on localhost, so the first check can't connect.
		String twfid = loginWithSharedSession(2, "http://127.0.0.1:1/line");
		AuthorManager manager = AuthorManager.getInstance();
		// the first check at once: the server can't be reached, a network error shortens the interval
		await(() -> manager.shortIntervalActive);
		File key = new File(app.getFilesDir(), "emm_pubkey_svpn.enc.key");
		// Before any server answer, the stored key equals the bundled asset.
		assertArrayEquals(Files.readAllBytes(key.toPath()), app.getAssets().open("emm_pubkey_svpn.enc.key").readAllBytes());
		assertEquals(Messages.LOGIN_SUCCESS, ShadowToast.getTextOfLatestToast());

		config.vpnLine = vpnLine;
		// Back on the real line, 60 s of looper time lets the timer fire the next check, which
		// refuses.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		await(() -> Messages.msgAuthLicenseInvalid.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(manager.shortIntervalActive);
		// The refusal replaces the stored key with the one the stub server sent.
		assertArrayEquals(PubkeyHandler.key, Files.readAllBytes(key.toPath()));
		// The shared session is logged out at the stub server.
		await(() -> !Accounts.hasSession(twfid));
		Intent next;
		// Skips other starts until EasyappUtil is started again with ShowMeReason 1. A queue with
		// no such start ends in NullPointerException.
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(EasyappUtil.class.getName()));
		assertEquals(1, next.getIntExtra("EasyApp.ShowMeReason", 0));
	}
}
