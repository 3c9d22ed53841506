/*
 * showDialog builds and shows a non-cancelable alert whose single OK button calls
 * callback.setRecordState(false) through WarnClickListener. The shown dialog is kept so
 * dismissDialog can close it.
 */
package com.garsadex.sso;

import android.app.AlertDialog;
import android.content.Context;

import com.garsadex.ssl.vpn.common.ErrorStrings;

/**
 * Shown when the record server stopped the recording (error 2): its button ends the record
 * session, which logs out and goes back to the login.
 */
public class WarnDialog {
	private final Context context;
	final SsoCallback callback;
	private AlertDialog dialog;

	public WarnDialog(Context context, SsoCallback callback) {
		this.context = new DialogThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
		this.callback = callback;
	}

	public void showDialog() {
		this.dialog = new AlertDialog.Builder(this.context)
			.setTitle(ErrorStrings.Messages.LOGIN_DIALOG_TITLE)
			.setMessage(ErrorStrings.Messages.WARN_DIALOG_MESSAGE)
			.setCancelable(false)
			.setPositiveButton(ErrorStrings.Messages.OK, new WarnClickListener(this))
			.show();
	}

	public void dismissDialog() {
		// Before showDialog has run there is no dialog, so dismissing does nothing.
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
	}
}
