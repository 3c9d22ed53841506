/*
 * A dialog whose content is one AuthInput. setInput must run before setListener, because
 * setListener hands the listener straight to the input, and that field is null until setInput
 * runs. The subclasses call setInput in their constructors, so their listener can be set any time
 * after construction.
 */
package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;

import com.garsadex.activity.dialog.AuthInput;
import com.garsadex.activity.dialog.LoginCallback;

/**
 * A second-factor dialog (SMS, token, challenge): a title and its AuthInput, whose buttons report
 * to the listener.
 */
public class BaseAuthDialog extends Dialog {
	protected LoginCallback listener;
	private AuthInput input;

	public BaseAuthDialog(Context context) {
		super(context);
	}

	protected void setInput(String title, AuthInput input) {
		this.input = input;
		setTitle(title);
		setContentView(input);
	}

	public void setListener(LoginCallback listener) {
		this.listener = listener;
		input.setListener(listener);
	}

	public AuthInput getInput() {
		return input;
	}
}
