/*
 * Calls cancel() rather than dismiss(), so the dialog's cancel listener runs and the negative
 * button is reported like any other cancel.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

/**
 * The negative button cancels the alert, so AlertCancelListener reports it.
 */
class AlertNegativeListener implements DialogInterface.OnClickListener {
	final BaseAuthActivity activity;

	AlertNegativeListener(BaseAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
