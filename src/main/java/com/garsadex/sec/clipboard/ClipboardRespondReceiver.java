/*
 * Answers other apps' ordered requests for clipboard data with this handler's slot 1 clip and
 * latest source, sent to the reply action named in the request.
 */
package com.garsadex.sec.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class ClipboardRespondReceiver  extends BroadcastReceiver {

    final SecureClipboardHandler owner;

    ClipboardRespondReceiver(SecureClipboardHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a handler that already holds data answers. It aborts the ordered broadcast, so
        // receivers of lower priority never see it, and with the random priorities set at
        // registration one holder ends up replying.
        if ((owner.clipboardChanged) && (intent != null)) {
            abortBroadcast();
            String responseAction =
                    intent.getStringExtra("extra_respond_action");
            // A missing or empty reply action leaves nowhere to send an answer, yet the broadcast
            // has already been aborted by then.
            if (!TextUtils.isEmpty(responseAction)) {
                Intent respondIntent = new Intent(responseAction);
                SecureClipboardHandler.putClipDataIntoIntent(respondIntent,
                        owner.clipHistory[1]);
                respondIntent.putExtra("extra_latest",
                        owner.latestSource);
                owner.context.sendBroadcast(respondIntent, SecureClipboardHandler.PERMISSION);
            }
        }
    }
}
