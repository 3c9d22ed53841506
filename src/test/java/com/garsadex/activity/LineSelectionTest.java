/*
 * Drives the launcher activity EasyappUtil under Robolectric through its first steps: probing the
 * detect port, asking for two permissions, fetching a line page to pick a gateway, and reusing
 * that gateway on a later launch. Each test launches with a launcher intent, then polls with await
 * until dialogs, started activities or the stored gateway appear. The chosen gateway is read back
 * from ConfigStore as host:port, and LinePageHandler's request counter shows whether a line page
 * was fetched at all. setUp records the shared LoginConfig fields and resets static state, and
 * tearDown writes them back so tests don't leak into one another.
 */
package com.garsadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.garsadex.config.ConfigManager;
import com.garsadex.config.LoginConfig;
import com.garsadex.ssl.vpn.common.ConfigStore;
import com.garsadex.ssl.easyapp.EasyAppClient;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;
import com.garsadex.ssl.vpn.utils.network.HttpClient;
import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;
import com.garsadex.stub.Accounts;
import com.garsadex.stub.LinePageHandler;
import com.garsadex.stub.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Network detection, permissions, line selection from the line page, saved gateway. */
@RunWith(RobolectricTestRunner.class)
public class LineSelectionTest {
	/**
	 * The two permissions the activity asks for, in the order the denied-permission test pairs
	 * with its grant results.
	 */
	private static final String[] PERMS = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private Application app;
	private LoginConfig config;
	/**
	 * Values of the shared LoginConfig singleton captured before each test, since tests overwrite
	 * them and tearDown writes them back.
	 */
	private String vpnLine;
	private boolean lockEnabled;
	private boolean shareSession;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		config = ConfigManager.getInstance().getLoginConfig();
		vpnLine = config.vpnLine;
		lockEnabled = config.lockEnabled;
		shareSession = config.shareSession;
		// The network type is a private static of EasyappUtil, so reflection resets it to 0 before
		// each test and a value left by an earlier launch does not carry over.
		Field type = EasyappUtil.class.getDeclaredField("sNetworkType");
		type.setAccessible(true);
		type.setInt(null, 0);
		LinePageHandler.reset();
	}

	@After
	public void tearDown() {
		config.vpnLine = vpnLine;
		config.lockEnabled = lockEnabled;
		config.shareSession = shareSession;
		LinePageHandler.reset();
		// The engine is a singleton, so its VPN state is reset as if the process had ended;
		// Accounts is cleared so accounts added by one test are gone in the next.
		EasyAppClient.getInstance().vpnReset();
		Accounts.clear();
	}

	/**
	 * Starts EasyappUtil with the MAIN/LAUNCHER intent a home screen would send and runs it
	 * through create, start and resume via setup().
	 */
	private EasyappUtil launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, EasyappUtil.class.getName());
		return Robolectric.buildActivity(EasyappUtil.class, main).setup().get();
	}

	/**
	 * Polls up to 100 times, each round letting Screen settle and then moving the main looper's
	 * clock 100 ms ahead so delayed messages come due; about 10 s of looper time can pass before
	 * the final check.
	 */
	private static void await(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Screen.settle(100);
			// the looper's clock goes with the real one (message 291 is posted 500 ms ahead)
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// Checked once more after the loop, so a condition that never held fails the test here
		// instead of letting it carry on.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Presses one of the dialog's buttons, given as a DialogInterface.BUTTON_* constant, and lets
	 * Screen settle with no wait so the click's effects are run before the next check.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		Screen.settle(0);
	}

	/**
	 * Only the latest alert is looked at, and it must be showing with exactly this message; an
	 * earlier or dismissed alert with the same text does not count.
	 */
	private static AlertDialog alert(String message) {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String selectedGateway() {
		Object addr = ConfigStore.getInstance().get("Settings_SelectedVpnAddr", null);
		return addr == null ? null : ((InetAddress) addr).getHostAddress() + ":" + ConfigStore.getInstance().get("Settings_SelectedVpnPort", 0);
	}

	private void awaitGateway(String expected) {
		await(() -> expected.equals(selectedGateway()));
	}

	@Test
	public void reachableDetectHostGoesStraightToUserActivity() throws Exception {
		// Binding the loopback detect port lets the probe connect; the launch is then expected to
		// go straight to the user activity and finish itself.
		try (ServerSocket detect = new ServerSocket()) {
			detect.bind(new InetSocketAddress("127.0.0.1", config.detectPort));
			int before = LinePageHandler.requests.get();
			EasyappUtil activity = launch();
			await(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals("com.garsadex.test.EmptyActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
			// An unchanged request counter shows no line page was fetched on this path.
			assertEquals(before, LinePageHandler.requests.get());
		}
	}

	@Test
	public void unreachableDetectHostAsksForPermissionsThenSelectsTheLine() {
		int before = LinePageHandler.requests.get();
		EasyappUtil activity = launch();
		// The rationale alert comes first; only after its positive button is the permission
		// request made, with request code 1 for both permissions.
		click(alert(Messages.PERMISSION_RATIONALE), DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(2, request.requestedPermissions.length);
		// Robolectric does not grant on request, so the permissions are granted on the application
		// and the result callback is delivered by hand with both granted.
		shadowOf(app).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(1, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		// the default page: a script redirect to the gateway stand-in
		awaitGateway("127.0.0.1:18080");
		// The counter rising proves the gateway came from fetching the line page, not from a saved
		// setting.
		assertTrue(LinePageHandler.requests.get() > before);
	}

	@Test
	public void deniedPermissionOffersSettingsOrExit() {
		EasyappUtil activity = launch();
		click(alert(Messages.PERMISSION_RATIONALE), DialogInterface.BUTTON_POSITIVE);
		// A single denial among the two results is enough to bring up the denied alert.
		activity.onRequestPermissionsResult(1, PERMS, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		AlertDialog denied = alert(Messages.PERMISSION_DENIED);
		assertEquals(Messages.CANCEL, denied.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The positive button opens the system's app details screen for this package, whose data
		// URI is "package:" plus the package name.
		click(denied, DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		// With a permission refused, no line is selected and no gateway is stored.
		assertEquals(null, selectedGateway());
	}

	@Test
	public void selectsTheLineFromEachPageFormat() throws Exception {
		// Permissions granted up front skip the rationale dialog, so the launch goes straight to
		// line selection.
		shadowOf(app).grantPermissions(PERMS);
		// Each launch in this test serves a different gateway port, so each check can only be met
		// by its own page.
		LinePageHandler.serve("/line", "meta", "https://127.0.0.1:18441");
		launch();
		awaitGateway("127.0.0.1:18441");

		// the second format, read by WebServerLineSelector when the web agent's patterns find nothing
		app.getSharedPreferences("easyapp_settings", 0).edit().clear().commit();
		// Clearing the easyapp_settings preferences first drops what the previous launch saved, so
		// the new port can be told apart from the old one.
		LinePageHandler.serve("/line", "server", "https://127.0.0.1:18442");
		launch();
		awaitGateway("127.0.0.1:18442");

		// JS lists: both lines are tested at once, the one that answers is fetched as a line page
		app.getSharedPreferences("easyapp_settings", 0).edit().clear().commit();
		// Nothing listens on loopback port 1 here, so only the second line answers, and its
		// "/line/up" path is served as the next line page.
		LinePageHandler.serve("/line", "js", "http://127.0.0.1:1/line/down", "http://127.0.0.1:18080/line/up");
		LinePageHandler.serve("/line/up", "script", "https://127.0.0.1:18443");
		launch();
		awaitGateway("127.0.0.1:18443");
	}

	@Test
	public void theCookieOfARedirectGoesWithTheFollowUp() throws Exception {
		// A server on a free loopback port, backlog 2, answers exactly two connections from a
		// background thread.
		try (ServerSocket agent = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
			String base = "http://127.0.0.1:" + agent.getLocalPort();
			new Thread(() -> {
				// a login page answering with its session cookie and a redirect, then the page behind it;
				// header names in lower case, since the JDK's header map, unlike Android's, minds case
				for (int i = 0; i < 2; i++) {
					try (Socket s = agent.accept()) {
						// Reads only the request head, up to the blank line, which holds the
						// headers the client sent.
						String head = new Scanner(s.getInputStream()).useDelimiter("\r\n\r\n").next();
						// The first answer sets a cookie and redirects to /page; the second
						// returns "in" only if the follow-up carried that cookie, otherwise "no",
						// each a two-byte body matching content-length 2.
						String answer = i == 0 ? "302 Found\r\nset-cookie: sid=7; Path=/\r\nlocation: " + base + "/page\r\ncontent-length: 0\r\n\r\n"
								: "200 OK\r\ncontent-length: 2\r\n\r\n" + (head.contains("Cookie: sid=7") ? "in" : "no");
						s.getOutputStream().write(("HTTP/1.1 " + answer).getBytes());
					} catch (IOException e) {
						// A failed accept or write, such as the server socket closing when the
						// test ends, just stops the thread.
						return;
					}
				}
			}).start();
			// HttpClient.request must follow the redirect itself and send the cookie it was given,
			// so the body read is "in".
			assertEquals("in", new HttpClient().request(base + "/login", null, "GET"));
		}
	}

	@Test
	public void emptyOrUnreachableLineShowsTheNetworkError() {
		shadowOf(app).grantPermissions(PERMS);
		// A blank line URL must lead to the network notice.
		config.vpnLine = " ";
		launch();
		alert(com.garsadex.ssl.vpn.common.strings.Messages.noticeText);

		// Resetting the shadow dialogs makes the next alert() wait for a new notice instead of
		// matching the one already shown.
		ShadowAlertDialog.reset();
		// Nothing listens on loopback port 1, so fetching the line page fails.
		config.vpnLine = "http://127.0.0.1:1/line";
		launch();
		alert(com.garsadex.ssl.vpn.common.strings.Messages.noticeText);
		assertEquals(null, selectedGateway());

		// a gateway whose host is not found: the same error, and no login without a gateway
		ShadowAlertDialog.reset();
		config.vpnLine = vpnLine;
		// The default line again, but its page names a host under the reserved .invalid domain,
		// which never resolves.
		LinePageHandler.serve("/line", "meta", "https://nosuchhost.invalid");
		launch();
		alert(com.garsadex.ssl.vpn.common.strings.Messages.noticeText);
		// The extra settle gives any late step time to save a gateway, so the null check is not
		// passed merely by looking early.
		Screen.settle(300);
		assertEquals(null, selectedGateway());
	}

	/** Behind the inject expiry gate: what follows it. */
	private static void passExpiryGate(EasyappUtil activity) throws Exception {
		// The INJECT_EXPIRED alert is the gate; the private onAuthPassed is invoked by reflection
		// to go on as if it were passed, and the user activity must be started next.
		alert(Messages.INJECT_EXPIRED);
		Method passed = EasyappUtil.class.getDeclaredMethod("onAuthPassed");
		passed.setAccessible(true);
		passed.invoke(activity);
		Screen.settle(0);
		assertEquals("com.garsadex.test.EmptyActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A static accessor for the application, since passExpiryGate is static and cannot read the
	 * app field.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void laterLaunchReusesTheSavedGatewayAndSessionFile() throws Exception {
		shadowOf(app).grantPermissions(PERMS);
		// Lock off and session sharing on let the login write a session file the next launch can
		// log in with.
		config.lockEnabled = false;
		config.shareSession = true;
		Accounts.add("alice", "secret");
		EasyappUtil first = launch();
		// no session file yet: the session login fails and the form is shown
		await(() -> first.authView != null && first.authView.isShown() && first.currentAuthType == 19);
		// Called directly instead of through the form; the login then stops at the expiry gate,
		// which is passed below.
		first.onPasswordLogin("alice", "secret", false, false, true);
		passExpiryGate(first);
		// The session file's path is kept in ConfigStore, and the file must exist for the second
		// launch to use it.
		File session = new File((String) ConfigStore.getInstance().get("Settings_SessionFile", null));
		assertTrue(session.exists());

		// requests through the VPN session
		assertTrue(Accounts.hasSession(SSLHttpRequest.getTwfId()));
		assertEquals("https://127.0.0.1:18080", SSLHttpRequest.getVpnUrl());
		assertEquals("resource of alice", SSLHttpRequest.sendRequest("", "/por/resource", null));

		// the process ends; the next launch uses the saved gateway and the session file
		EasyAppClient.getInstance().vpnReset();
		// The counter and the dialog reset mark the start of the second launch, which must neither
		// fetch a line page nor be satisfied by the first launch's alert.
		int before = LinePageHandler.requests.get();
		ShadowAlertDialog.reset();
		EasyappUtil second = launch();
		// The second launch must reach session login, type 19, and the expiry alert on its own,
		// using the saved gateway.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && second.currentAuthType == 19
				&& Messages.INJECT_EXPIRED.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		passExpiryGate(second);
		// An unchanged counter confirms the gateway came from the saved setting.
		assertEquals(before, LinePageHandler.requests.get());
	}
}
