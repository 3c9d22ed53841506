package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;

import com.garsadex.ssl.vpn.CertPasswordListener;

class CertPasswordDialog extends Dialog {
	CertPasswordDialog(Context context, CertPasswordListener listener) {
		super(context);
	}
}
