package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;

import com.garsadex.activity.dialog.AuthInput;
import com.garsadex.activity.dialog.LoginCallback;

public class BaseAuthDialog extends Dialog {
	protected LoginCallback listener;

	public BaseAuthDialog(Context context) {
		super(context);
	}

	public void setListener(LoginCallback listener) {
		this.listener = listener;
	}

	public AuthInput getInput() {
		return null;
	}
}
