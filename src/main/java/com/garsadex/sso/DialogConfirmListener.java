/*
 * Any button this listener is attached to reports true through LoginDialog.notifyResult, whatever
 * the which argument is.
 */
package com.garsadex.sso;

import android.content.DialogInterface;

/**
 * Reports true to the callback.
 */
class DialogConfirmListener implements DialogInterface.OnClickListener {
	final LoginDialog owner;

	DialogConfirmListener(LoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.notifyResult(true);
	}
}
