/*
 * Handles the submit button of SSOVerifyCodeView, which it holds as its owner.
 */
package com.garsadex.activity.view;

import android.view.View;

/**
 * Hands the typed code to the submit listener.
 */
class VerifyCodeClickListener implements View.OnClickListener {
	final SSOVerifyCodeView owner;

	VerifyCodeClickListener(SSOVerifyCodeView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.listener != null) {
			// The text is passed untrimmed; with no listener set, the click is dropped.
			this.owner.listener.onSubmit(this.owner.codeView.getText().toString());
		}
	}
}
