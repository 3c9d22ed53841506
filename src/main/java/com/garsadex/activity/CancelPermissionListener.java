/*
 * Click handler that ends the whole process through EasyappUtil.exitProcess, whatever button it is
 * attached to and whatever the which value is.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

/**
 * Without the permissions the app can't run, so declining exits.
 */
class CancelPermissionListener implements DialogInterface.OnClickListener {
	final EasyappUtil util;

	CancelPermissionListener(EasyappUtil util) {
		this.util = util;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		util.exitProcess();
	}
}
