package com.garsadex.activity;

import android.content.Context;

import com.garsadex.activity.dialog.SmsInput;

public class SmsDialog extends BaseAuthDialog {
	public SmsDialog(Context context, int regetTimeout) {
		super(context);
	}

	public SmsInput getSmsInput() {
		return null;
	}
}
