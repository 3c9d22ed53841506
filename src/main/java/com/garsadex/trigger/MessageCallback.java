/*
 * Runs on the broadcaster's handler thread when a delayed update message fires, reading type and
 * path from the message's data bundle. Clearing mIsPosted before sending lets the next
 * notification schedule a fresh message.
 */
package com.garsadex.trigger;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class MessageCallback implements Handler.Callback {
    final SQLiteUpdateBroadcast broadcast;

    MessageCallback(SQLiteUpdateBroadcast broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        final String type = bundle.getString("bundle_arg_type");
        final String path = bundle.getString("bundle_arg_path");
        broadcast.mIsPosted = false;
        broadcast.sendBroadcast(type, path);
        return true;
    }
}
