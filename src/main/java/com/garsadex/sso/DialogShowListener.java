/*
 * When its dialog is shown, focuses the given NumberEditView and toggles the soft keyboard with
 * SHOW_FORCED so typing can start at once.
 */
package com.garsadex.sso;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.garsadex.activity.view.NumberEditView;

class DialogShowListener implements DialogInterface.OnShowListener {
	final RecordDialog owner;
	final NumberEditView view;

	DialogShowListener(RecordDialog owner, NumberEditView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		this.view.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focusing the view first makes the keyboard target it when the dialog appears.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
}
