/*
 * Main-thread handler that resumes an EasyappUtil login when it receives message 291.
 */
package com.garsadex.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ContinueLoginHandler extends Handler {

	/**
	 * Weak reference, so a pending message does not keep util alive.
	 */
	private final WeakReference utilRef;

	ContinueLoginHandler(EasyappUtil util) {
		utilRef = new WeakReference(util);
	}

	/**
	 * 291 continues a login with the saved gateway: session file check and VPN init.
	 */
	@Override
	public void handleMessage(Message msg) {
		EasyappUtil util = (EasyappUtil) utilRef.get();
		// Messages with any other code, and messages arriving after util has been collected, are
		// dropped.
		if (util != null && msg.what == 291) {
			util.checkSessionAndLogin();
		}
	}
}
