package com.garsadex.stub;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.garsadex.activity.EasyappUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start command of the README: launches the app from its launcher entry under Robolectric,
 * with the stand-ins up (StandInApplication), and prints what the screen shows. Not a test; run it
 * with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launch() {
        // The user has granted what the app asks for; -Dgrant=false shows the app asking.
        if (Boolean.parseBoolean(System.getProperty("grant", "true"))) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), EasyappUtil.class.getName());
        Activity activity = Robolectric.buildActivity(EasyappUtil.class, main).setup().get();
        Screen.settle(Long.getLong("settle.millis", 3000L));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println("==== screen ====");
        System.out.print(Screen.describe(activity));
        if (next != null) {
            System.out.println("started: " + next.getComponent());
        }
        System.out.println("================");
    }
}
