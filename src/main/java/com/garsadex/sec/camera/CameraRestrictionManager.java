/*
 * Sets up camera and download path redirection for the current app process. The static factory
 * builds the manager and installs two hooks. The activity-manager hook records capture requests
 * into requestStore. The main-thread handler hook later reads activity-result and broadcast
 * messages through this class's reflective helpers. Download completions trigger a DownloadManager
 * query and a path redirection through CryptoFilesManager, and create returns null when hook
 * installation fails.
 */
package com.garsadex.sec.camera;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.ReflectionHelper;
import com.garsadex.hook.HookInstaller;
import com.garsadex.ssl.easyapp.CryptoFilesManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CameraRestrictionManager {
    private DownloadManager downloadManager;
    private Object activityRecords;

    /**
     * Shared by the two hooks: the activity proxy pushes requests into it and the handler callback
     * pops them by token.
     */
    ActivityInfoManager requestStore;

    /**
     * These two fields are set by the hook factories during installation, not by this class
     * directly.
     */
    HandlerCallbackProxy handlerHook = null;
    ActivityManagerProxy activityHook = null;

    protected CameraRestrictionManager(Context context) {
        downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // activityRecords is still null here, so this always performs the reflective lookup.
        activityRecords = fetchActivityRecords();
        requestStore = new ActivityInfoManager();
    }

    public static CameraRestrictionManager create(Context context) {

        CameraRestrictionManager manager = new CameraRestrictionManager(context);
        if (!manager.installHooks()) {
            manager = null;
        }

        return manager;
    }

    /**
     * Reads the token, and each result's request code, result code and data, from the framework's
     * result object by reflection. On any failure it logs and returns the partly filled info,
     * never null, so callers see a short or empty result list instead of an exception.
     */
    ActivityResultInfo collectActivityResults(Object resultData) {
        ActivityResultInfo info = new ActivityResultInfo();
        try {
            info.token = (IBinder) ReflectionHelper.getFieldValue(
                    "android.app.ActivityThread$ResultData", "token", resultData);

            Class resultInfoClass = Class.forName("android.app.ResultInfo");
            Field requestCode = ReflectionHelper.getField(resultInfoClass, "mRequestCode");
            Field resultCode = ReflectionHelper.getField(resultInfoClass, "mResultCode");
            Field data = ReflectionHelper.getField(resultInfoClass, "mData");

            List results = (List) ReflectionHelper.getFieldValue(
                    "android.app.ActivityThread$ResultData", "results", resultData);
            int n = results.size();
            for (int i = 0; i < n; i++) {
                Object result = results.get(i);
                info.addResult(
                        ((Integer) requestCode.get(result)).intValue(),
                        ((Integer) resultCode.get(result)).intValue(),
                        (Intent) data.get(result));
            }
        } catch (Exception e) {
            Log.error("CameraRestrictionManager", "getActivityResults failed, " + e);
        }
        return info;
    }

    void handleDownloadComplete(Intent intent) {

        // A missing extra yields -1, which the id >= 0 check skips.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id >= 0) {
            DownloadManager.Query filter = new DownloadManager.Query();
            filter.setFilterById(id);
            Cursor c = downloadManager.query(filter);
            // Only the first row is read, and the cursor is closed whether or not a row was found.
            if (c.moveToFirst()) {
                String filePath = c
                        .getString(c
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                // Null or empty local file names are skipped without redirection.
                if (!TextUtils.isEmpty(filePath)) {
                    CryptoFilesManager.getInstance().redirectFilepath(filePath,
                            true);
                    Log.debug("CameraRestrictionManager", "download pathname is " + filePath);
                }
            }
            c.close();
        }
    }

    /**
     * The activity-manager hook is installed first, then the handler hook. Each setEnabled relies
     * on its factory having stored the proxy during installation. If it was not stored, the
     * NullPointerException is caught and reported as failure. A failure at the second hook leaves
     * the first one installed but disabled, so its calls pass straight through.
     */
    private boolean installHooks() {

        boolean ok = true;
        try {
            HookInstaller
                    .hookActivityManager(new ActivityHookFactory(this));
            activityHook.setEnabled(true);
            HookInstaller
                    .hookActivityThreadHandler(new HandlerHookFactory(this));
            handlerHook.setEnabled(true);
        } catch (Exception e) {
            Log.error("CameraRestrictionManager", "installHook failed", e);
            if (activityHook != null)
                activityHook.setEnabled(false);
            ok = false;
        }

        return ok;
    }

    /**
     * Reads the intent field of the framework's receiver message by reflection and returns null on
     * failure, which the handler callback treats as nothing to do.
     */
    final Intent getReceiverIntent(Object receiverData) {
        Intent intent = null;
        try {
            Field intentField = ReflectionHelper.getField(
                    Class.forName("android.app.ActivityThread$ReceiverData"),
                    "intent");
            intent = (Intent) intentField.get(receiverData);
        } catch (Exception e) {
            Log.error("CameraRestrictionManager",
                    "getRecieveIntent failed, e = " + e);
        }

        return intent;
    }

    /**
     * Returns the cached activity map when it has one. If the lookup fails the field stays null,
     * so a later call would try again.
     */
    private Object fetchActivityRecords() {
        if (null != activityRecords)
            return activityRecords;

        try {
            Class threadClass = Class.forName("android.app.ActivityThread");
            Method currentMethod = threadClass.getDeclaredMethod("currentActivityThread", (Class[]) null);
            currentMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object activityThread = currentMethod.invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            activityRecords = activitiesField.get(activityThread);

        } catch (Exception e) {
            Log.error("CameraRestrictionManager",
                    "getActivityArray failed, e = " + e);
        }

        return activityRecords;
    }
}
