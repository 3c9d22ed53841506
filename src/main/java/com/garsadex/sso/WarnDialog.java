package com.garsadex.sso;

import android.content.Context;

public class WarnDialog {
	public WarnDialog(Context context, SsoCallback callback) {
	}

	public void showDialog() {
	}

	public void dismissDialog() {
	}
}
