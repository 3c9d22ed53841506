/*
 * Collapses database-change notifications into at most one pending broadcast. notifyMessage parses
 * "type@path", and postMessage schedules a single delayed message on a private handler thread.
 * MessageCallback later clears the pending flag and calls sendBroadcast. The singleton is created
 * eagerly when the class loads, which also starts the thread. Notifications that arrive while a
 * message is pending are dropped, so each broadcast carries the type and path of the first
 * notification in its one-second window.
 */
package com.garsadex.trigger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.HookedApplication;

/**
 * 接收SQLite发生变化的消息，并在1s后发送第三方更新的消息
 */
public class SQLiteUpdateBroadcast {
    /**
     * Set under the postMessage lock but cleared from the handler thread without it; volatile
     * makes that clear visible to the next caller.
     */
    volatile boolean mIsPosted = false;

    private static final String TAG = "SQLiteUpdateBroadcast";

    // 监听SQLite变化的延时时间为1s
    private static final int MSG_DELAY_TIME = 1000;

    private static final String SQLITE_UPDATE_ACTION = "com.garsadex.vpn.sqlitedatabase.update";

    private static final String RECIEVER_PACKAGE_NAME = "com.garsadex.vpn.client.awork";

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private static final String THREAD_NAME = "SQLiteUpdateThread";

    private static final int MSG_UPDATE_SQLITE = 0;

    private static final String BUNDLE_ARG_TYPE = "bundle_arg_type";

    private static final String BUNDLE_ARG_PATH = "bundle_arg_path";

    private static SQLiteUpdateBroadcast sInstance = new SQLiteUpdateBroadcast();

    private Handler.Callback mCallback = new MessageCallback(this);

    private SQLiteUpdateBroadcast() {
        mHandlerThread = new HandlerThread(THREAD_NAME);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), mCallback);
    }

    /**
     * 收到第三方SQLite发生变化的消息，投递到SQLiteUpdateBroadcast中处理
     * 
     * @param message
     *            格式为“type@path”
     */
    public static void notifyMessage(String message) {

        // The split must give exactly two parts: "t@p" passes, while "t@p@q" or a string with no
        // "@" is logged and ignored. A trailing "t@" also fails, because split drops trailing
        // empty strings.
        String[] parts = message.split("@");
        if (parts.length != 2) {
            Log.error(TAG, "notifyMessage return error message: " + message);
            return;
        }
        sInstance.postMessage(parts[0], parts[1]);
    }

    private synchronized void postMessage(String type, String path) {
        if (!mIsPosted) {
            Message message = mHandler.obtainMessage(MSG_UPDATE_SQLITE);
            Bundle bundle = message.getData();
            bundle.putString(BUNDLE_ARG_TYPE, type);
            bundle.putString(BUNDLE_ARG_PATH, path);
            mHandler.sendMessageDelayed(message, MSG_DELAY_TIME);
            mIsPosted = true;
        }
    }

    void sendBroadcast(String type, String path) {
        Intent intent = new Intent();
        intent.setPackage(RECIEVER_PACKAGE_NAME);
        intent.setAction(SQLITE_UPDATE_ACTION);
        intent.putExtra("path", path);
        intent.putExtra("type", type);

        Context c = HookedApplication.getInstance().getApplicationContext();
        if (c == null) {
            Log.info(TAG, "sendBroadcast faied, context is null");
        } else {
            c.sendBroadcast(intent);
            Log.debug(TAG, "send update action bordercast");
            Log.info(TAG, "type = " + type + ", path=" + path);
        }
    }
}
