package com.garsadex.sec.clipboard;

import android.content.IOnPrimaryClipChangedListener;

class ClipListener extends IOnPrimaryClipChangedListener.Stub {
	final SecureClipboardHandler owner;

	ClipListener(SecureClipboardHandler owner) {
		this.owner = owner;
	}

	@Override
	public void dispatchPrimaryClipChanged() {
	}
}
