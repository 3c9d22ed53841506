package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;

public class RandCodeDialog extends Dialog {
	public RandCodeDialog(Context context, SecondAuthListener listener) {
		super(context);
	}
}
