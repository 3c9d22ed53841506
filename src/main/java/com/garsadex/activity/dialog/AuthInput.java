package com.garsadex.activity.dialog;

import android.content.Context;
import android.widget.LinearLayout;

public class AuthInput extends LinearLayout {
	public AuthInput(Context context) {
		super(context);
	}

	public String getText() {
		return null;
	}

	public void hideSoftInput() {
	}

	public void setCancelCaption(String caption) {
	}
}
