/*
 * Handles a BaseAuthActivity alert being cancelled: the alert is dismissed first, then a non-null
 * callback gets onLoginError with the type given at construction.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

class AlertCancelListener implements DialogInterface.OnCancelListener {
	final BaseAuthActivity activity;
	final LoginCallback callback;
	final int type;

	AlertCancelListener(BaseAuthActivity activity, LoginCallback callback, int type) {
		this.activity = activity;
		this.callback = callback;
		this.type = type;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dismissAlert();
		if (callback != null) {
			callback.onLoginError(type);
		}
	}
}
