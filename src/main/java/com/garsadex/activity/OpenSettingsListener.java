/*
 * Click handler that opens the app's settings through EasyappUtil.openAppSettings, whatever button
 * was pressed.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

class OpenSettingsListener implements DialogInterface.OnClickListener {
	final EasyappUtil util;

	OpenSettingsListener(EasyappUtil util) {
		this.util = util;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		util.openAppSettings();
	}
}
