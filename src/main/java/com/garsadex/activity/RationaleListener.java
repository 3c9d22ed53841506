/*
 * Click handler that asks again for the missing permissions through
 * EasyappUtil.requestMissingPermissions.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

class RationaleListener implements DialogInterface.OnClickListener {
	final EasyappUtil util;

	RationaleListener(EasyappUtil util) {
		this.util = util;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		util.requestMissingPermissions();
	}
}
