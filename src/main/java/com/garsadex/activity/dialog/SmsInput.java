package com.garsadex.activity.dialog;

import android.content.Context;

public class SmsInput extends AuthInput {
	public SmsInput(Context context) {
		super(context);
	}

	public void setTips(String tips) {
	}

	public void setRegetTimeout(int seconds) {
	}

	public void setRegetEnabled(boolean enabled) {
	}
}
