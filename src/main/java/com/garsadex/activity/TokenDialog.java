package com.garsadex.activity;

import android.content.Context;

public class TokenDialog extends BaseAuthDialog {
	public TokenDialog(Context context) {
		super(context);
	}
}
