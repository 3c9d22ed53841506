package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;

public class CertAuthDialog extends Dialog {
	public CertAuthDialog(Context context, SecondAuthListener listener, boolean nextAuth) {
		super(context);
	}
}
