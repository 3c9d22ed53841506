/*
 * Its button turns recording off through the owner's SsoCallback, whatever button value is passed.
 */
package com.garsadex.sso;

import android.content.DialogInterface;

/**
 * Ends the record session.
 */
class WarnClickListener implements DialogInterface.OnClickListener {
	final WarnDialog owner;

	WarnClickListener(WarnDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.callback.setRecordState(false);
	}
}
