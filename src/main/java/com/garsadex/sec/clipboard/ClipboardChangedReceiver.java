/*
 * Stores the clip carried by each received broadcast in the owning handler's history slot 1; it
 * becomes the current clip, and listeners are notified, only while bit 8 of the owner's flags is
 * set.
 */
package com.garsadex.sec.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.bugreport.logger.Log;

class ClipboardChangedReceiver  extends BroadcastReceiver {

    final SecureClipboardHandler owner;

    ClipboardChangedReceiver(SecureClipboardHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.info("SecureClipboardService", "Secure Clipboard Changed");
        owner.clipboardChanged = true;
        owner.clipHistory[1] = SecureClipboardHandler.getClipDataFromIntent(intent);
        owner.latestSource = 1;
        // When the bit is clear, the clip stays stored, but the current clip is unchanged.
        if ((owner.flags & 8) != 0) {
            owner.currentClip = owner.clipHistory[1];
            owner.notifyListeners();
        }
    }
}
