/*
 * Tests that a share the app starts is rerouted to its ResolverActivity, which lists only
 * installed apps whose manifest metadata carries the SDK version key, and that a share no such app
 * can take ends in DisallowShareActivity and a toast. installTarget registers fake packages with
 * Robolectric's package manager. share calls startActivity directly on the IActivityManager in
 * ActivityManager's singleton, so the call passes through any proxy installed there, and it
 * returns the activity that call started. EasyappUtil must be launched first, and the
 * started-activity queue must be cleared, before any share.
 */
package com.garsadex.sec.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.classloaderhook.ReflectionHelper;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.stub.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareRestrictionTest {
    private Application app;

    /** Another installed app with a share target for the given types; sdk: it carries the SDK. */
    private void installTarget(String pkg, boolean sdk, String... types) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Only SDK targets get metadata; a plain target keeps a null metaData and so has no
        // version key.
        if (sdk) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("com.garsadex.inject.easyapp_sdk_version", "1.0");
        }
        pm.installPackage(info);
        ComponentName target = new ComponentName(pkg, pkg + ".ShareActivity");
        // The target activity is marked exported so that it can be resolved from another package.
        pm.addActivityIfNotPresent(target).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Each type is added to one ACTION_SEND filter, so the plain app, with two types, is the
        // only match for image/png.
        for (String type : types) {
            filter.addDataType(type);
        }
        pm.addIntentFilterForActivity(target, filter);
    }

    /** The app shares through the installed activity-manager proxy; returns what that started. */
    private Intent share(String type) throws Exception {
        // Both fields are read by reflection; the null receiver reads the static singleton, and
        // its mInstance is the activity manager the app uses.
        IActivityManager am = (IActivityManager) ReflectionHelper.getFieldValue("android.util.Singleton", "mInstance",
                ReflectionHelper.getFieldValue("android.app.ActivityManager", "IActivityManagerSingleton", null));
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, "report");
        // The send intent is wrapped in a chooser as an app would, and the proxied call must still
        // report 0.
        assertEquals(0, am.startActivity(null, app.getPackageName(), Intent.createChooser(send, "Share"), null, null,
                null, 0, 0, null, null));
        // What the proxy started in place of the chooser is taken from the application's queue of
        // started activities.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void sharesGoThroughTheResolverToSdkAppsOnlyOrAreRefused() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, EasyappUtil.class.getName());
        Robolectric.buildActivity(EasyappUtil.class, main).setup();
        Screen.settle(300);
        // Clears anything queued by the launch so that share reads only what the share itself
        // started.
        shadowOf(app).clearNextStartedActivities();
        installTarget("com.example.sdkapp", true, "text/plain");
        installTarget("com.example.plainapp", false, "text/plain", "image/png");

        Intent chooser = share("text/plain");
        assertEquals(ResolverActivity.class.getName(), chooser.getComponent().getClassName());
        // The rerouted intent must carry the app's package as its calling package.
        assertEquals(app.getPackageName(), CallingPackageHelper.getCallingPackage(chooser));
        ResolverActivity resolver = Robolectric.buildActivity(ResolverActivity.class, chooser).setup().get();
        Screen.settle(300);
        // Both installed apps accept text/plain, but only sdkapp has the key, so one row is left.
        assertEquals(1, resolver.adapter.getCount());
        assertNotNull(((ResolverTarget) resolver.adapter.getItem(0)).icon);
        // The list is found by position (the first child of the content view, then its second
        // child), so changing ResolverActivity's layout breaks this lookup.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) resolver.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1);
        shadowOf(list).performItemClick(0);
        Intent sent = shadowOf(resolver).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.sdkapp", "com.example.sdkapp.ShareActivity"), sent.getComponent());
        // The chosen app must receive the original extras, here the "report" text.
        assertEquals("report", sent.getStringExtra(Intent.EXTRA_TEXT));

        // only an app without the SDK takes images: the share is refused
        ResolverActivity refusing = Robolectric.buildActivity(ResolverActivity.class, share("image/png")).setup().get();
        // With no SDK target left, the resolver starts DisallowShareActivity at once instead of
        // showing a list.
        Intent refusal = shadowOf(refusing).getNextStartedActivity();
        assertEquals(DisallowShareActivity.class.getName(), refusal.getComponent().getClassName());
        Robolectric.buildActivity(DisallowShareActivity.class, refusal).setup();
        assertEquals(ErrorStrings.Messages.shareDisallowedMessage, ShadowToast.getTextOfLatestToast());
    }
}
