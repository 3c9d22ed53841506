package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;

public class NextPassDialog extends Dialog {
	public NextPassDialog(Context context, LoginActionListener listener) {
		super(context);
	}
}
