/*
 * Holds its SecureClipboardHandler. On each clip change it posts empty message 0 to that handler's
 * mainHandler, which re-reads the clip itself.
 */
package com.garsadex.sec.clipboard;

import android.content.IOnPrimaryClipChangedListener;

/**
 * Told by the system clipboard service when its clip changes (on a binder thread); hands the change
 * to the main thread.
 */
class ClipListener extends IOnPrimaryClipChangedListener.Stub {
	final SecureClipboardHandler owner;

	ClipListener(SecureClipboardHandler owner) {
		this.owner = owner;
	}

	@Override
	public void dispatchPrimaryClipChanged() {
		owner.mainHandler.sendEmptyMessage(0);
	}
}
