/*
 * Shared base for the login tests: before each test it grants the permissions and resets the
 * engine and accounts, then offers helpers to launch EasyappUtil, wait for screen states, fill the
 * login form, handle alerts and pass the inject-expiry gate. All waiting goes through waitFor,
 * which advances Screen and the main looper together and reports Screen.describe on failure.
 * Subclasses call start first, since login, waitFor and the gate helpers all read the util field
 * it sets.
 */
package com.garsadex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.auth.AuthManager;
import com.garsadex.ssl.easyapp.EasyAppClient;
import com.garsadex.stub.Accounts;
import com.garsadex.stub.Screen;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the app as a new user (permissions granted) and works its login screen. */
abstract class LoginTestBase {
	/**
	 * Set by start(); the helpers read it, so start must run before them.
	 */
	EasyappUtil util;

	@Before
	public void newUser() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Accounts.clear();
		// a new process: the engine singleton starts afresh
		EasyAppClient.getInstance().vpnReset();
		// Login info is cleared too, so nothing saved by an earlier test is picked up by this
		// launch.
		EasyAppClient.getInstance().clearLoginInfo();
	}

	EasyappUtil start() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), EasyappUtil.class.getName());
		util = Robolectric.buildActivity(EasyappUtil.class, main).setup().get();
		return util;
	}

	/**
	 * Up to 100 rounds of 50 ms each, about 5 s of looper time; on failure the message is Screen's
	 * description of the activity, showing what the screen held instead.
	 */
	void waitFor(BooleanSupplier condition) {
		// the looper's clock advances too, so delayed messages (the saved gateway's 500 ms) come due
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Screen.settle(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(Screen.describe(util), condition.getAsBoolean());
	}

	/** Types into the form (children: name, password, save, auto login, login) and presses login. */
	void login(String name, String password) {
		// Waits until the form is shown with no dialog over it, so the text goes into the visible
		// form and the click isn't lost behind a dialog.
		waitFor(() -> util.authView != null && util.authView.isShown() && !util.isDialogShowing());
		((TextView) util.authView.getChildAt(0)).setText(name);
		((TextView) util.authView.getChildAt(1)).setText(password);
		// Child 4 is the login button; the outcome comes later, so callers wait for it.
		util.authView.getChildAt(4).performClick();
	}

	/** Waits for an alert whose message holds the text; returns it. */
	AlertDialog alert(String text) {
		// Matches by substring, and String.valueOf turns a missing message into "null" instead of
		// throwing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void close(AlertDialog alert) {
		// Alerts are closed with their negative button; the short settle lets what follows the
		// dismissal run.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screen.settle(100);
	}

	/** A login that passes ends at the inject-expiry alert; the user activity is not entered. */
	void assertExpiryGate() {
		// The VPN connection comes first, then the alert, and the activity must still be running,
		// held at the gate.
		waitFor(() -> util.vpnManager.isConnected());
		alert(Messages.INJECT_EXPIRED);
		assertTrue(!util.isFinishing());
	}

	/** Goes on behind the expiry gate, as a login within its licence would. */
	void passGate() throws Exception {
		// onAuthPassed is private, so it is called through reflection, as the gate would if it let
		// the login through.
		Method m = EasyappUtil.class.getDeclaredMethod("onAuthPassed");
		m.setAccessible(true);
		m.invoke(util);
	}

	/** Whether the screen's auth listener is still registered with the auth manager. */
	static boolean hearsAuthResults(Activity screen) throws Exception {
		// Reads the screen's private authListener and AuthManager's private resultListeners list;
		// true while the listener is still in that list, so a test can check that a destroyed
		// screen unregistered it.
		Field own = screen.getClass().getDeclaredField("authListener");
		own.setAccessible(true);
		Field all = AuthManager.class.getDeclaredField("resultListeners");
		all.setAccessible(true);
		return ((List) all.get(AuthManager.getInstance())).contains(own.get(screen));
	}

	/** The input's field (child 1) and its buttons (child 2: OK, Cancel, re-get). */
	static void enter(ViewGroup input, String text, int button) {
		((TextView) input.getChildAt(1)).setText(text);
		((ViewGroup) input.getChildAt(2)).getChildAt(button).performClick();
	}
}
