/*
 * Intercepts activity-manager calls made through a dynamic proxy once it is enabled.
 * Activity-start calls are checked for image-capture intents. For those, the output location is
 * rewritten into the public DCIM directory and a pending request is saved in the owner's store,
 * where the handler hook later matches it with the activity result. Receiver registrations for
 * download completion are wrapped in a ReceiverProxy, remembered per original receiver, and
 * swapped back when unregistered. Every call is finally forwarded to the original target.
 */
package com.garsadex.sec.camera;

import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import com.garsadex.bugreport.logger.Log;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class ActivityManagerProxy implements InvocationHandler {

    final CameraRestrictionManager owner;
    private boolean enabled;
    private final Object target;
    /**
     * Maps each original receiver binder to its wrapper, so registering the same receiver twice
     * reuses one wrapper and unregistering can find it.
     */
    private Map pendingReceivers;

    public ActivityManagerProxy(CameraRestrictionManager m, Object o) {

        owner = m;
        enabled = false;
        pendingReceivers = new HashMap();

        target = o;
    }

    // Redirects the camera output to DCIM and remembers the request; the
    // argument positions shift by one from API 18 on.
    private void recordCameraRequest(Object[] args) {

        Intent intent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            intent = (Intent) args[2];
        else
            intent = (Intent) args[1];

        String action = intent.getAction();
        // Only the two capture actions are recorded, and only while external storage is mounted;
        // any other start call passes through untouched.
        if ((MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.ACTION_IMAGE_CAPTURE_SECURE
                .equals(action))
                && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            PendingRequest request = new PendingRequest();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                request.intent = (Intent) args[2];
                request.token = (IBinder) args[4];
                request.requestCode = ((Integer) args[6]).intValue();
                request.outputUri = ((Uri) intent
                        .getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            } else {
                request.intent = (Intent) args[1];
                request.token = (IBinder) args[3];
                request.requestCode = ((Integer) args[5]).intValue();
                request.outputUri = ((Uri) intent
                        .getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            }
            // Without an EXTRA_OUTPUT uri the request is still stored, with null outputUri and
            // fileUri, and the result handler later skips redirection for it.
            if (null != request.outputUri) {
                String oldPathname = request.outputUri.getPath();
                // Only the file name is kept, so for example an output path
                // /sdcard/app/tmp/photo.jpg becomes photo.jpg inside the DCIM directory.
                String fileName = new File(oldPathname).getName();

                File dcimDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM);
                if (!dcimDir.exists())
                    dcimDir.mkdirs();

                File file = new File(dcimDir, fileName);
                // An existing file with that name is deleted first, so the camera writes a fresh
                // file at the new location.
                if (file.exists())
                    file.delete();
                request.fileUri = Uri.fromFile(file);

                // This changes the intent object held in args, so the forwarded call carries the
                // rewritten output uri.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, request.fileUri);
            }
            owner.requestStore.pushRequest(request);

            Log.error("CameraRestrictionManager",
                    "intent is " + intent + " requestCode is "
                            + request.requestCode + " pathname is "
                            + (null != request.outputUri ? request.outputUri.getPath() : null));
        }
    }

    // Wraps receivers of download completions so the downloaded file can be
    // redirected before the original receiver sees it.
    private Object[] wrapReceiver(Object[] args) {
        try {
            // Index 3 holds the filter and index 2 the receiver. A null filter or a failed cast
            // throws before args is changed, is logged, and the call goes through unwrapped.
            IntentFilter filter = (IntentFilter) args[3];
            if (filter.hasAction("android.intent.action.DOWNLOAD_COMPLETE")) {
                ReceiverProxy proxy;
                // Locking the map keeps the lookup and the insertion atomic against concurrent
                // registrations and unregistrations.
                synchronized (pendingReceivers) {
                    proxy = (ReceiverProxy) pendingReceivers.get(args[2]);
                    if (null == proxy) {
                        proxy = new ReceiverProxy(this, (IIntentReceiver.Stub) args[2]);
                        pendingReceivers.put(args[2], proxy);
                    }
                }
                args[2] = proxy;
            }
        } catch (Exception e) {
            Log.error("CameraRestrictionManager", "wrapReceiver failed, e = " + e);
        }

        return args;
    }

    private Object[] unwrapReceiver(Object[] args) {
        try {
            synchronized (pendingReceivers) {
                // Removing the entry means a later registration of the same receiver gets a new
                // wrapper. Receivers that were never wrapped are passed on as they are, and errors
                // here are swallowed without logging.
                Object proxy = pendingReceivers.remove(args[2]);
                if (null != proxy)
                    args[2] = proxy;
            }
        } catch (Exception e) {
        }

        return args;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException {

        // While disabled, every call is forwarded without inspection.
        if (!enabled)
            return method.invoke(target, args);

        String name = method.getName();

        // Recording happens before forwarding, so the request is already in the store before the
        // started activity can return a result.
        if (name.equals("startActivity")
                || name.equals("startActivityAsUser")
                || name.equals("startActivityAsCaller")
                || name.equals("startActivityAndWait")
                || name.equals("startActivityWithConfig"))

            recordCameraRequest(args);

        else if (name.equals("registerReceiver"))
            args = wrapReceiver(args);
        else if (name.equals("unregisterReceiver"))
            args = unwrapReceiver(args);

        // An exception thrown by the target arrives wrapped in InvocationTargetException and
        // propagates from invoke.
        return method.invoke(target, args);
    }
}
