/*
 * Handles a BaseAuthActivity alert's positive button: it dismisses the alert, then reports
 * onLoginResult with the stored type. A null callback means it only dismisses.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

class AlertConfirmListener implements DialogInterface.OnClickListener {
	final BaseAuthActivity activity;
	final LoginCallback callback;
	final int type;

	AlertConfirmListener(BaseAuthActivity activity, LoginCallback callback, int type) {
		this.activity = activity;
		this.callback = callback;
		this.type = type;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissAlert();
		if (callback != null) {
			callback.onLoginResult(type);
		}
	}
}
