/*
 * Wraps the main-thread handler's callback. When enabled, it inspects activity-result and
 * broadcast messages and then passes every message to the original callback, so the framework
 * still handles them. Activity results are matched by token and request code against the pending
 * camera request. A successful capture links the DCIM file back to the path the caller asked for,
 * and download-complete broadcasts go to the manager's download handling.
 */
package com.garsadex.sec.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.easyapp.CryptoFilesManager;

import java.util.List;

class HandlerCallbackProxy implements Handler.Callback {

    final CameraRestrictionManager owner;
    private boolean enabled;
    private final Handler.Callback original;

    public HandlerCallbackProxy(CameraRestrictionManager m, Handler.Callback o) {

        owner = m;
        enabled = false;
        original = o;
    }

    private void dispatchReceiver(Object receiverData) {

        Intent receiverIntent = owner.getReceiverIntent(receiverData);

        // A failed reflective read gives a null intent, and the message is then left entirely to
        // the original callback.
        if (null == receiverIntent) {
            Log.info("CameraRestrictionManager",
                    "getRecieve data intent failed.");
            return;
        }

        String action = receiverIntent.getAction();
        if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action))
            owner.handleDownloadComplete(receiverIntent);
    }

    private void dispatchActivityResult(Object result) {
        ActivityResultInfo info = owner.collectActivityResults(result);
        if (null == info) {
            Log.info("CameraRestrictionManager",
                    "getActivityResults info failed.");
            return;
        }

        // Popping removes the request even when no result matches it, so a cancelled capture
        // leaves no stale entry behind.
        PendingRequest request = owner.requestStore.popRequest(info.token);
        if (null == request) {
            Log.info("CameraRestrictionManager", "popRequest failed.");
            return;
        }

        List results = info.getResults();
        if (null == results) {
            Log.info("CameraRestrictionManager", "getResults list failed.");
            return;
        }

        int count = results.size();
        for (int i = 0; i < count; ++i) {
            ActivityResultEntry entry = (ActivityResultEntry) results.get(i);

            // For example, a request with code 5 matches only an entry with code 5 and RESULT_OK
            // (-1); a cancelled result (0) leaves the file untouched.
            if (entry.requestCode == request.requestCode
                    && entry.resultCode == Activity.RESULT_OK
                    && null != request.outputUri) {

                String oldPathname = request.outputUri.getPath();
                String newPathname = request.fileUri.getPath();

                // The new DCIM path is passed first and the caller's original path second.
                CryptoFilesManager.getInstance().redirectFilepathTo(newPathname,
                        oldPathname);
                Log.error("CameraRestrictionManager", "request Camera success."
                        + request.outputUri.getPath());
            }
            owner.requestStore.logCount();
        }

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // With no original callback, false is returned and the handler falls through to its own
        // handleMessage.
        boolean handled = false;

        if (!enabled) {
            if (null != original) {
                handled = original.handleMessage(msg);
            }
        } else {
            // 108: activity result, 113: broadcast receiver
            switch (msg.what) {
                case 108:
                    dispatchActivityResult(msg.obj);
                    break;
                case 113:
                    dispatchReceiver(msg.obj);
                    break;
                default:
                    break;
            }

            // Dispatch happens before the original callback, so redirection is in place before the
            // framework delivers the message.
            if (null != original) {
                handled = original.handleMessage(msg);
            }
        }

        return handled;
    }
}
