/*
 * Tests how EasyappUtil behaves when the work app reports being logged in, with
 * WorkAuthInfoProvider supplying that app's line, user and session. On another line the work app
 * is ignored; on the same line its live session is used as login type 2, a dead one leads to
 * WorkLoginActivity and its relogin dialog, and with L3VPN on the launch goes straight through as
 * type 1. Since WorkConfig, AuthManager and the engine are singletons, setUp resets their private
 * state by reflection and tearDown resets the provider and SSO groups. The last test sends the
 * state-changed broadcast to drive logout and relogin.
 */
package com.garsadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.garsadex.auth.AuthManager;
import com.garsadex.config.ConfigManager;
import com.garsadex.ssl.easyapp.EasyAppClient;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.sso.ControlGroup;
import com.garsadex.stub.Accounts;
import com.garsadex.stub.Screen;
import com.garsadex.stub.SsoAuthService;
import com.garsadex.stub.WorkAuthInfoProvider;
import com.garsadex.test.EmptyActivity;
import com.garsadex.work.WorkConfig;
import com.garsadex.work.WorkLoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The work app (aWork), through its provider stand-in, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WorkAppTest {
    /**
     * The line the work app is on in most tests; the same URL as the gateway LineSelectionTest
     * reaches.
     */
    static final String LINE = "https://127.0.0.1:18080";
    /**
     * The broadcast action sent when the work app's login state changes.
     */
    static final String STATE_CHANGED = "com.garsadex.action.ACTION_WORK_LOGIN_STATE_CHANGED";

    @Before
    public void setUp() throws Exception {
        // A new process: WorkConfig, AuthManager and the engine are singletons kept across tests.
        EasyAppClient.getInstance().vpnReset();
        EasyAppClient.getInstance().clearLoginInfo();
        WorkConfig work = WorkConfig.getInstance();
        set(work, "receiverRegistered", false);
        set(work, "markedSession", null);
        set(work, "lastHiddenTime", 0L);
        // A session handed over in an earlier test is cleared, so getSession reads null until a
        // launch sets it.
        AuthManager.getInstance().setSession(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The work app's user; workAppLoggedIn opens sessions for it.
        Accounts.add("alice", "pw1");
    }

    @After
    public void tearDown() {
        WorkAuthInfoProvider.reset();
        SsoAuthService.groups = "[]";
        Accounts.clear();
    }

    /**
     * The field must be declared on the object's own class, since getDeclaredField does not look
     * at superclasses.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** The work app logged in on a line, with a session of the gateway's (or a dead one), just shown. */
    private static String workAppLoggedIn(String line, boolean live) {
        // Input and selected line are the same URL, and lastHiddenTime is now, so the work app
        // counts as just shown.
        WorkAuthInfoProvider.inputVpnUrl = line;
        WorkAuthInfoProvider.selectedVpnUrl = line;
        WorkAuthInfoProvider.loggedIn = true;
        // A live session is opened with Accounts; otherwise an id never opened there is used,
        // which counts as dead.
        WorkAuthInfoProvider.twfId = live ? Accounts.openSession("alice", null) : "0badc0de0badc0de";
        WorkAuthInfoProvider.user = "alice";
        WorkAuthInfoProvider.lastHiddenTime = System.currentTimeMillis();
        return WorkAuthInfoProvider.twfId;
    }

    private static EasyappUtil launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), EasyappUtil.class.getName());
        EasyappUtil util = Robolectric.buildActivity(EasyappUtil.class, main).setup().get();
        // A long settle, so the launch's steps have run before the test looks.
        Screen.settle(3000);
        return util;
    }

    /** The relogin dialog, if showing (a progress dialog may have come after it). */
    private static AlertDialog reloginDialog() {
        // Only dialogs still showing with the relogin message count; null when there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && ErrorStrings.Messages.reloginMessage.equals(shadowOf((AlertDialog) d).getMessage())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void broadcastStateChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(STATE_CHANGED));
        Screen.settle(1000);
    }

    @Test
    public void workAppOnAnotherLineIsAsWithoutIt() {
        workAppLoggedIn("https://10.9.8.7:443", true);
        EasyappUtil util = launch();
        // Login type 0: the work app's session is not used because its line differs.
        assertEquals(0, WorkConfig.getInstance().getLoginType());
        assertNull(AuthManager.getInstance().getSession());
        // the login form, as without a work app
        assertTrue(Screen.describe(util), util.authView != null && util.authView.isShown());
    }

    @Test
    public void type2LogsInWithTheHandedOverSessionUpToTheExpiryGate() {
        String twfid = workAppLoggedIn(LINE, true);
        EasyappUtil util = launch();
        assertEquals(2, WorkConfig.getInstance().getLoginType());
        assertEquals(twfid, AuthManager.getInstance().getSession().session);
        assertEquals(twfid, EasyAppClient.getInstance().getTwfId());
        // The login stops at the expiry alert and no activity is started behind it.
        assertEquals(ErrorStrings.Messages.INJECT_EXPIRED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(util).getNextStartedActivity());
    }

    @Test
    public void deadSessionIsMarkedAndTheReloginDialogAsksTheWorkAppToLogIn() {
        workAppLoggedIn(LINE, false);
        EasyappUtil util = launch();
        Intent next = shadowOf(util).getNextStartedActivity();
        assertEquals(WorkLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(util.isFinishing());
        assertFalse(WorkConfig.getInstance().needRelogin());

        WorkLoginActivity relogin = Robolectric.buildActivity(WorkLoginActivity.class, next).setup().get();
        Screen.settle(300);
        AlertDialog dialog = reloginDialog();
        assertFalse(relogin.isFinishing());
        // Exit calls System.exit(1), which would end the test JVM: not clicked here.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button asks the work app to log in through the ACTION_LOGIN_AWORK action,
        // and the dialog stays up for its return.
        assertEquals("com.garsadex.vpn.ACTION_LOGIN_AWORK", shadowOf(relogin).getNextStartedActivity().getAction());
        assertNotNull(reloginDialog());
    }

    @Test
    public void type1SkipsLineSelectionAndLoadsThroughSsoAuthTask() throws Exception {
        // One SSO control group for EmptyActivity, fillable, with no controls, which the launch
        // must load into ssoControls.
        SsoAuthService.groups = "[{\"activity\":\"EmptyActivity\",\"fill\":true,\"controls\":[]}]";
        workAppLoggedIn(LINE, true);
        // With L3VPN on, the login is type 1: no dialogs, injection ready and the app's activity
        // started.
        WorkAuthInfoProvider.l3vpnEnabled = true;
        EasyappUtil util = launch();
        assertEquals(1, WorkConfig.getInstance().getLoginType());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(util.injectReady);
        assertEquals(1, util.ssoControls.size());
        assertTrue(((ControlGroup) util.ssoControls.get(0)).isFillable());
        assertEquals(EmptyActivity.class.getName(), shadowOf(util).getNextStartedActivity().getComponent().getClassName());

        // another start type hands over to the app's activity too, not to this screen again
        Field field = ConfigManager.class.getDeclaredField("props");
        // ConfigManager's private props are changed in place so the next launch reads startType 0,
        // then written back as 1.
        field.setAccessible(true);
        Properties props = (Properties) field.get(ConfigManager.getInstance());
        props.setProperty("startType", "0");
        try {
            assertEquals(EmptyActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            props.setProperty("startType", "1");
        }
    }

    @Test
    public void loginStateBroadcastBringsTheReloginDialogOrContinues() throws Exception {
        workAppLoggedIn(LINE, true);
        EasyappUtil util = launch();
        // behind the expiry gate, on to the app's own activity
        Method passed = EasyappUtil.class.getDeclaredMethod("onAuthPassed");
        passed.setAccessible(true);
        passed.invoke(util);
        // The started activity is built so it is the screen on top when the broadcast comes.
        Activity user = Robolectric.buildActivity(EmptyActivity.class, shadowOf(util).getNextStartedActivity()).setup().get();

        // The work app logs out: the relogin dialog comes over the app, which logs its session out.
        WorkAuthInfoProvider.loggedIn = false;
        broadcastStateChanged();
        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(WorkLoginActivity.class.getName(), next.getComponent().getClassName());
        // The extra asks WorkLoginActivity to start EasyappUtil once the work app is logged in
        // again, which the end of the test checks.
        assertTrue(next.getBooleanExtra("extra_start_easyapp_if_awork_loggedin", false));
        WorkLoginActivity relogin = Robolectric.buildActivity(WorkLoginActivity.class, next).setup().get();
        Screen.settle(1000);
        // By now this app's own VPN session is logged out.
        assertFalse(EasyAppClient.getInstance().isConnected());
        assertNotNull(reloginDialog());
        assertFalse(relogin.isFinishing());

        // It logs in again: the login goes on in EasyappUtil.
        workAppLoggedIn(LINE, true);
        broadcastStateChanged();
        next = shadowOf(relogin).getNextStartedActivity();
        assertEquals(EasyappUtil.class.getName(), next.getComponent().getClassName());
        // The restart carries EasyApp.ShowMeReason as 1, and the relogin screen finishes.
        assertEquals(1, next.getIntExtra("EasyApp.ShowMeReason", 0));
        assertTrue(relogin.isFinishing());
    }
}
