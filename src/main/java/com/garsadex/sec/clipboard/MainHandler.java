package com.garsadex.sec.clipboard;

import android.os.Handler;

class MainHandler extends Handler {
	final SecureClipboardHandler owner;

	MainHandler(SecureClipboardHandler owner) {
		this.owner = owner;
	}
}
