/*
 * Exercises the camera hooks that launching EasyappUtil installs. A proxy held by
 * ActivityManager's IActivityManagerSingleton redirects an image capture's EXTRA_OUTPUT to the
 * same name under DCIM. A callback on ActivityThread's mH handler moves the shot back to the asked
 * file when that request succeeds. capture calls the proxy directly with a binder token and
 * request code, and result feeds the same pair to the callback, so the two must match. The last
 * part swaps in failing targets and restores the originals in finally. A second test checks that
 * the file sandbox refuses to install without the device key.
 */
package com.garsadex.sec.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.ActivityThread$ResultData;
import android.app.Application;
import android.app.IActivityManager;
import android.app.ResultInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.classloaderhook.ReflectionHelper;
import com.garsadex.config.ConfigManager;
import com.garsadex.ssl.easyapp.CryptoFilesManager;
import com.garsadex.stub.Screen;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.file.Files;
import java.util.Collections;

/** The camera case runs first: each later launch puts its hooks around the ones before. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class SandboxTest {
    private Application app;

    static IActivityManager installedActivityManager() throws Exception {
        // Reads the IActivityManager held by ActivityManager's singleton; after launch this is the
        // installed proxy.
        return (IActivityManager) ReflectionHelper.getFieldValue("android.util.Singleton", "mInstance",
                ReflectionHelper.getFieldValue("android.app.ActivityManager", "IActivityManagerSingleton", null));
    }

    /** Asks the camera, through the installed activity-manager proxy, to write to the file asked. */
    private Intent capture(File asked, IBinder token, int requestCode) throws Exception {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(asked));
        try {
            // The token is passed as resultTo along with the request code. The proxy changes this
            // intent in place, so it is returned for the caller to check.
            installedActivityManager().startActivity(null, app.getPackageName(), intent, null, token, null,
                    requestCode, 0, null, null);
        } catch (UndeclaredThrowableException e) {
            // Robolectric has no activity manager service behind the installed proxies to go on to
            assertTrue(e.getCause().getCause() instanceof NullPointerException);
        }
        return intent;
    }

    /** Hands the installed main-thread callback the camera's result for the request. */
    private void result(IBinder token, int requestCode, int resultCode) throws Exception {
        // Reaches the callback set on the main thread's mH handler and calls it directly instead
        // of posting through the queue.
        Object thread = ActivityThread.class.getMethod("currentActivityThread").invoke(null);
        Handler h = (Handler) ReflectionHelper.getField(ActivityThread.class, "mH").get(thread);
        Handler.Callback callback = (Handler.Callback) ReflectionHelper.getField(Handler.class, "mCallback").get(h);
        ActivityThread$ResultData data = new ActivityThread$ResultData();
        data.token = token;
        // A single ResultInfo with no data intent, carrying only the request code and result code.
        data.results = Collections.singletonList(new ResultInfo(null, requestCode, resultCode, null));
        callback.handleMessage(Message.obtain(h, 108, data));
    }

    @Test
    public void cameraOutputGoesToDcimAndMovesBackToTheAskedFileOnSuccess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, EasyappUtil.class.getName());
        // The launch installs the hooks, and Screen.settle lets it finish.
        Robolectric.buildActivity(EasyappUtil.class, main).setup();
        Screen.settle(300);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        byte[] photo = {1, 2, 3, 4};

        File asked = new File(app.getFilesDir(), "shots/IMG_1.jpg");
        IBinder token = new Binder();
        Intent sent = capture(asked, token, 7);
        File shot = new File(dcim, "IMG_1.jpg");
        // The proxy has rewritten the output to the same file name under DCIM.
        assertEquals(Uri.fromFile(shot), sent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Files.write(shot.toPath(), photo); // the camera app writes where it was told
        result(token, 7, Activity.RESULT_OK);
        // RESULT_OK moves the shot to the asked path and removes it from DCIM.
        assertArrayEquals(photo, Files.readAllBytes(asked.toPath()));
        assertFalse(shot.exists());

        // a cancelled capture leaves the shot where it is
        File asked2 = new File(app.getFilesDir(), "shots/IMG_2.jpg");
        capture(asked2, token, 8);
        Files.write(new File(dcim, "IMG_2.jpg").toPath(), photo);
        result(token, 8, Activity.RESULT_CANCELED);
        assertFalse(asked2.exists());
        assertTrue(new File(dcim, "IMG_2.jpg").exists());

        // hooks that fail to install leave the camera output where it was asked
        Object singleton = ReflectionHelper.getFieldValue("android.app.ActivityManager", "IActivityManagerSingleton", null);
        Field instance = ReflectionHelper.getField(Class.forName("android.util.Singleton"), "mInstance");
        Field mH = ReflectionHelper.getField(ActivityThread.class, "mH");
        Object thread = ActivityThread.class.getMethod("currentActivityThread").invoke(null);
        // Kept so the finally block can restore them, and later launches find the usual targets.
        Object installed = instance.get(singleton), h = mH.get(thread);
        // an activity manager that starts nothing, and no main-thread handler to hook
        instance.set(singleton, Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> 0));
        mH.set(thread, null);
        try {
            // create returns null here, and capture then leaves EXTRA_OUTPUT pointing at the asked
            // file.
            assertNull(CameraRestrictionManager.create(app));
            File asked3 = new File(app.getFilesDir(), "shots/IMG_3.jpg");
            assertEquals(Uri.fromFile(asked3), capture(asked3, token, 9).getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } finally {
            mH.set(thread, h);
            instance.set(singleton, installed);
        }
    }

    @Test
    public void failedDeviceKeyLookupLeavesTheSandboxUnkeyed() throws Exception {
        // the device id's preferences can't be had
        Context noPrefs = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return null;
            }
        };
        CryptoFilesManager files = CryptoFilesManager.getInstance();
        // mInit is cleared so installFileHook runs its setup again, and it is restored in finally
        // so other tests find the manager initialized.
        Field init = ReflectionHelper.getField(CryptoFilesManager.class, "mInit");
        init.set(files, false);
        try {
            // With getSharedPreferences returning null, the expected outcome is an
            // IllegalStateException, not an unkeyed install.
            files.installFileHook(noPrefs, ConfigManager.getInstance().getLoginConfig());
            fail("sandbox keyed without the device key");
        } catch (IllegalStateException expected) {
        } finally {
            init.set(files, true);
        }
    }
}
