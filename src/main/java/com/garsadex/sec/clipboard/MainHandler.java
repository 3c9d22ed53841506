/*
 * Bound to the main looper, so SecureClipboardHandler's clip state is only changed on the main
 * thread. Each message stores the fetched system clip in slot 0 of clipHistory and marks source 0
 * as latest; the message's content is never read.
 */
package com.garsadex.sec.clipboard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * On the main thread, takes the changed system clip as the latest one; with flag 2 it becomes the
 * app's clip and the app's listeners are told, as ClipboardChangedReceiver does for flag 8.
 */
class MainHandler extends Handler {
	final SecureClipboardHandler owner;

	MainHandler(SecureClipboardHandler owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.clipHistory[0] = owner.fetchSystemClip();
		owner.latestSource = 0;
		// Without flag 2, the app's current clip stays as it was and no listener hears of the
		// change.
		if ((owner.flags & 2) != 0) {
			owner.currentClip = owner.clipHistory[0];
			owner.notifyListeners();
		}
	}
}
