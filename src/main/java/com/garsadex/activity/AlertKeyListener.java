/*
 * Returning true consumes KEYCODE_SEARCH, so that key does nothing on the alert. Every other key
 * returns false and goes on to the dialog's default handling.
 */
package com.garsadex.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The alerts are not cancelable; the search key is swallowed too so nothing covers them.
 */
class AlertKeyListener implements DialogInterface.OnKeyListener {
	final BaseAuthActivity activity;

	AlertKeyListener(BaseAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
