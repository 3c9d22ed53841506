/*
 * Tests the password login paths of EasyappUtil on top of LoginTestBase: form login with
 * validation and wrong passwords, the graphic-code screen after repeated failures, login with
 * configured credentials, session login from a stored or another app's session file, saved auto
 * login, and the SDK version fallback. The shared LoginConfig singleton is copied when each test
 * instance is built and its changed fields are restored after every test. Accounts holds the users
 * each test logs in as, and a launch after vpnReset acts as a new process over the same stored
 * data.
 */
package com.garsadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;

import com.garsadex.auth.AuthManager;
import com.garsadex.config.ConfigManager;
import com.garsadex.config.LoginConfig;
import com.garsadex.ssl.easyapp.EasyAppClient;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.vpn.common.AuthHelper;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;
import com.garsadex.ssl.vpn.common.SystemKeyProvider;
import com.garsadex.stub.Accounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Password login, auto login, graphic code, modes 0/1, session login (type 19), logout. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest extends LoginTestBase {
	private final LoginConfig config = ConfigManager.getInstance().getLoginConfig();
	/**
	 * Field initialisers run for every test instance, so this copy holds the config as the
	 * previous test's restore left it.
	 */
	private final LoginConfig saved = copy(config);

	@After
	public void restore() {
		config.authType = saved.authType;
		config.userName = saved.userName;
		config.password = saved.password;
		config.shareSession = saved.shareSession;
		config.lockEnabled = saved.lockEnabled;
	}

	/**
	 * Copies only the five fields the tests change, so restore puts back exactly those.
	 */
	private static LoginConfig copy(LoginConfig c) {
		LoginConfig s = new LoginConfig();
		s.authType = c.authType;
		s.userName = c.userName;
		s.password = c.password;
		s.shareSession = c.shareSession;
		s.lockEnabled = c.lockEnabled;
		return s;
	}

	@Test
	public void passwordLoginSavesItAndLogsOut() throws Exception {
		Accounts.add("alice", "pw1");
		start();
		// An empty user name gives the empty-name toast, not an alert.
		login("", "pw1");
		assertEquals(com.garsadex.ssl.vpn.common.strings.Messages.emptyUserNameText, ShadowToast.getTextOfLatestToast());
		login("alice", "bad");
		close(alert("The user name or password is wrong."));
		// Child 2 is the save checkbox, turned on so the name and password are kept for the checks
		// below.
		util.authView.getChildAt(2).performClick();
		login("alice", "pw1");
		assertExpiryGate();
		// The session id the engine holds must be one Accounts opened, showing the login reached
		// the server.
		String twfid = EasyAppClient.getInstance().getTwfId();
		assertTrue(Accounts.hasSession(twfid));

		passGate();
		assertEquals(Messages.LOGIN_SUCCESS, ShadowToast.getTextOfLatestToast());
		assertEquals("pw1", AuthHelper.getPassword(util));
		// refresh reloads the form from what was saved, so the name field shows the saved user.
		util.authView.refresh();
		assertEquals("alice", ((android.widget.TextView) util.authView.getChildAt(0)).getText().toString());

		// Closing the expiry alert logs out: the session closes and the VPN disconnects.
		close(alert(Messages.INJECT_EXPIRED));
		waitFor(() -> !Accounts.hasSession(twfid) && !util.vpnManager.isConnected());
		// The logout toast lies behind the same expiry gate, so it stays unshown.
		assertEquals(Messages.LOGIN_SUCCESS, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repeatedFailuresAskForTheGraphicCode() {
		Accounts.add("bob", "pw");
		start();
		// Two wrong passwords give the ordinary error; the third brings the brute-force warning,
		// after which even the right password needs the graphic code.
		for (int i = 1; i < 3; i++) {
			login("bob", "bad" + i);
			close(alert("password is wrong"));
		}
		login("bob", "bad3");
		close(alert("brute-force"));
		login("bob", "pw");
		Intent next = shadowOf(util).getNextStartedActivity();
		assertEquals(RandCodeActivity.class.getName(), next.getComponent().getClassName());
		RandCodeActivity rand = Robolectric.buildActivity(RandCodeActivity.class, next).setup().get();
		ViewGroup view = (ViewGroup) rand.findViewById(android.R.id.content);
		ViewGroup codeView = (ViewGroup) view.getChildAt(0);
		// The code image arrives later, so the test waits for a drawable before typing the code
		// Accounts expects.
		waitFor(() -> ((android.widget.ImageView) codeView.getChildAt(1)).getDrawable() != null);
		((android.widget.TextView) codeView.getChildAt(2)).setText(Accounts.randCode());
		codeView.getChildAt(3).performClick();
		assertTrue(rand.isFinishing());
		// Robolectric does not pass results between activities by itself, so the code screen's
		// result intent is handed back to EasyappUtil by hand.
		shadowOf(util).receiveResult(next, Activity.RESULT_OK, shadowOf(rand).getResultIntent());
		assertExpiryGate();
	}

	@Test
	public void publicAccountLogsInWithoutTheForm() {
		Accounts.add("public", "pub");
		// Auth type 1 with a configured name and password logs in on start, leaving the form
		// hidden.
		config.authType = 1;
		config.userName = "public";
		config.password = "pub";
		start();
		assertExpiryGate();
		assertFalse(util.authView.isShown());
	}

	@Test
	public void storedSessionLogsInAsType19() throws Exception {
		// rank(3) shows up in the session info as Auth.Author.Result=3, checked after the session
		// login.
		Accounts.add("carol", "pw").rank(3);
		config.shareSession = true;
		config.lockEnabled = false;
		start();
		login("carol", "pw");
		assertExpiryGate();
		passGate();
		String twfid = EasyAppClient.getInstance().getTwfId();
		alert(Messages.INJECT_EXPIRED).dismiss();
		util.finish();
		// After vpnReset the next start must log in from the stored session as type 19, keeping
		// the same session id.
		EasyAppClient.getInstance().vpnReset();

		start();
		assertExpiryGate();
		assertEquals(19, util.vpnManager.getPassedAuthType());
		assertEquals(twfid, EasyAppClient.getInstance().getTwfId());
		assertTrue(AuthManager.getInstance().getSessionInfo().contains("Auth.Author.Result=3"));
	}

	@Test
	public void savedAutoLoginLogsInByItselfOnALaterLaunch() throws Exception {
		Accounts.add("dave", "pw");
		config.lockEnabled = false;
		start();
		waitFor(() -> util.authView.isShown());
		// Children 2 and 3 are the save and auto-login checkboxes.
		util.authView.getChildAt(2).performClick();
		util.authView.getChildAt(3).performClick();
		login("dave", "pw");
		assertExpiryGate();
		passGate();
		alert(Messages.INJECT_EXPIRED).dismiss();
		util.finish();
		// a new process: the engine has no gateway until the VPN is initialised
		EasyAppClient.getInstance().vpnReset();
		// With no server set, the later launch must still find the gateway, and its auto login
		// ends with passed auth type 1.
		EasyAppClient.getInstance().setServer(null);

		start();
		assertExpiryGate();
		assertEquals(1, util.vpnManager.getPassedAuthType());
	}

	@Test
	public void sessionFileOfAnotherSdkAppLogsInAsType19() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A context posing as another app of the same SDK, with its own package name and
		// preferences, so the system key is the one that app would have.
		Context otherApp = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.example.othersdkapp";
			}

			@Override
			public SharedPreferences getSharedPreferences(String name, int mode) {
				return super.getSharedPreferences("othersdkapp_" + name, mode);
			}
		};
		Accounts.add("erin", "pw");
		String twfid = Accounts.openSession("erin", 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The session file goes in the shared .easyapp_directory on external storage, named from
		// the gateway host and the other app's key, and holds only the session id.
		File dir = new File(Environment.getExternalStorageDirectory(), ".easyapp_directory");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir,
				GarsadexAuthForward.generateFileName("127.0.0.1", SystemKeyProvider.getSystemKey(otherApp))));
		out.write(("Auth.Shared.Session=" + twfid).getBytes("utf-8"));
		out.close();
		config.shareSession = true;
		config.lockEnabled = false;

		start();
		assertExpiryGate();
		assertEquals(19, util.vpnManager.getPassedAuthType());
		assertEquals(twfid, EasyAppClient.getInstance().getTwfId());
	}

	@Test
	public void hostWithoutMetaDataGivesSdkVersion0() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The package's application info is edited in place; with metaData null loadSdkVersion
		// gives "0", and the finally block restores it and reloads so later tests see the real
		// version.
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		Bundle metaData = info.metaData;
		Method load = AuthManager.class.getDeclaredMethod("loadSdkVersion");
		load.setAccessible(true);
		info.metaData = null;
		try {
			load.invoke(AuthManager.getInstance());
			assertEquals("0", AuthManager.getInstance().getSdkVersion());
		} finally {
			info.metaData = metaData;
			load.invoke(AuthManager.getInstance());
		}
	}
}
