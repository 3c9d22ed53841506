/*
 * One listener serves both buttons of the record dialog: the positive button hands the typed
 * digits to RecordDialog.check, and any other button finishes the recording with false.
 */
package com.garsadex.sso;

import android.content.DialogInterface;

import com.garsadex.activity.view.NumberEditView;

/**
 * OK checks the typed code; cancel ends with false.
 */
class RecordClickListener implements DialogInterface.OnClickListener {
	final RecordDialog owner;
	final NumberEditView view;

	RecordClickListener(RecordDialog owner, NumberEditView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			this.owner.check(this.view.getText().toString());
		} else {
			this.owner.onRecordFinished(false);
		}
	}
}
