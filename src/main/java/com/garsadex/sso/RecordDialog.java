/*
 * Builds a non-cancelable alert holding a number field, with both buttons sharing one
 * RecordClickListener. OK starts CheckRecordTask through check, which ends in onRecordFinished or
 * onRecordFailed. A failure calls showDialog again, which builds a fresh dialog and a fresh field,
 * so the earlier input is not kept.
 */
package com.garsadex.sso;

import android.app.AlertDialog;
import android.content.Context;

import com.garsadex.activity.view.NumberEditView;
import com.garsadex.ssl.vpn.common.ErrorStrings;

/**
 * Asks for the record code the record server handed out and checks it (CheckRecordTask). A code
 * it accepts finishes with true, cancel with false; a refused code asks again.
 */
public class RecordDialog {
	static final String TAG = RecordDialog.class.getSimpleName();
	Context context;
	private final ResultListener listener;

	public RecordDialog(Context context, ResultListener listener) {
		// Dialogs are built on a themed wrapper of the given context, so they use the Holo light
		// dialog theme whatever the caller's theme is.
		this.context = new DialogThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
		this.listener = listener;
	}

	public void showDialog() {
		NumberEditView view = new NumberEditView(this.context);
		RecordClickListener click = new RecordClickListener(this, view);
		// Because the dialog is not cancelable, back or an outside tap cannot close it; only a
		// button ends it.
		AlertDialog dialog = new AlertDialog.Builder(this.context)
			.setTitle(ErrorStrings.Messages.RECORD_DIALOG_TITLE)
			.setView(view)
			.setCancelable(false)
			.setPositiveButton(ErrorStrings.Messages.OK, click)
			.setNegativeButton(ErrorStrings.Messages.DIALOG_NEGATIVE, click)
			.create();
		dialog.setOnShowListener(new DialogShowListener(this, view));
		dialog.show();
	}

	void check(String authToken) {
		new CheckRecordTask(this, authToken).execute();
	}

	void onRecordFinished(boolean success) {
		this.listener.onFinished(success);
	}

	void onRecordFailed() {
		showDialog();
	}
}
