/*
 * Seeds its handler with the first reply to the handler's startup data request. A reply is used
 * only while clipboardChanged is false, so later replies are ignored, as are any that arrive after
 * a change broadcast. The reply's extra_latest overrides latestSource, falling back to the current
 * value when absent. The clip becomes current only when the source is 1 and flag 8 is set.
 */
package com.garsadex.sec.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.bugreport.logger.Log;

class ClipboardInitReceiver  extends BroadcastReceiver {

    final SecureClipboardHandler owner;

    ClipboardInitReceiver(SecureClipboardHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((!owner.clipboardChanged) && (intent != null)) {
            Log.info("SecureClipboardService", "Clipboard Init Done");
            owner.clipboardChanged = true;
            owner.clipHistory[1] = SecureClipboardHandler.getClipDataFromIntent(intent);
            owner.latestSource = intent.getIntExtra("extra_latest",
                    owner.latestSource);
            if ((owner.latestSource == 1) &&
                    ((owner.flags & 8) != 0)) {
                owner.currentClip = owner.clipHistory[1];
            }
        }


    }
}
