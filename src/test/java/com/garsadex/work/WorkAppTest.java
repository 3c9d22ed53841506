package com.garsadex.work;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.stub.Screen;
import com.garsadex.stub.WorkAuthInfoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkAppTest {
    private Activity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), EasyappUtil.class.getName());
        Activity a = Robolectric.buildActivity(EasyappUtil.class, main).setup().get();
        Screen.settle(3000);
        return a;
    }

    @After
    public void tearDown() {
        WorkAuthInfoProvider.reset();
    }

    @Test
    public void type1() {
        WorkAuthInfoProvider.inputVpnUrl = "https://127.0.0.1:18080";
        WorkAuthInfoProvider.selectedVpnUrl = "https://127.0.0.1:18080";
        WorkAuthInfoProvider.loggedIn = true;
        WorkAuthInfoProvider.l3vpnEnabled = true;
        WorkAuthInfoProvider.twfId = "abc";
        WorkAuthInfoProvider.lastHiddenTime = System.currentTimeMillis();
        Activity a = launch();
        System.out.println(Screen.describe(a));
        System.out.println("next: " + shadowOf(a).getNextStartedActivity());
        assertEquals(1, WorkConfig.getInstance().getLoginType());
    }

    @Test
    public void relogin() {
        WorkAuthInfoProvider.inputVpnUrl = "https://127.0.0.1:18080";
        WorkAuthInfoProvider.selectedVpnUrl = "https://127.0.0.1:18080";
        WorkAuthInfoProvider.loggedIn = true;
        WorkAuthInfoProvider.twfId = "abc";
        WorkConfig.getInstance().markSessionInvalid(new SessionInfo("abc", 1, "", "", null));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WorkLoginActivity.class);
        i.putExtra("extra_start_easyapp_if_awork_loggedin", true);
        Activity a = Robolectric.buildActivity(WorkLoginActivity.class, i).setup().get();
        Screen.settle(500);
        System.out.println(Screen.describe(a));
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        System.out.println("next: " + shadowOf(a).getNextStartedActivity());
        WorkAuthInfoProvider.twfId = "def";
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.garsadex.action.ACTION_WORK_LOGIN_STATE_CHANGED"));
        Screen.settle(500);
        System.out.println("next: " + shadowOf(a).getNextStartedActivity() + " " + a.isFinishing());
    }

    @Test
    public void type2() {
        com.garsadex.stub.Accounts.add("alice", "pw1");
        WorkAuthInfoProvider.inputVpnUrl = "https://127.0.0.1:18080";
        WorkAuthInfoProvider.selectedVpnUrl = "https://127.0.0.1:18080";
        WorkAuthInfoProvider.loggedIn = true;
        WorkAuthInfoProvider.twfId = com.garsadex.stub.Accounts.openSession("alice", null);
        WorkAuthInfoProvider.user = "alice";
        WorkAuthInfoProvider.lastHiddenTime = System.currentTimeMillis();
        Activity a = launch();
        System.out.println(Screen.describe(a));
        System.out.println("next: " + shadowOf(a).getNextStartedActivity());
        assertEquals(2, WorkConfig.getInstance().getLoginType());
    }
}
