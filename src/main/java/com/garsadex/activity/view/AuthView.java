package com.garsadex.activity.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.garsadex.config.LoginConfig;

public class AuthView extends LinearLayout {
	public AuthView(Context context, LoginConfig config) {
		super(context);
	}

	public void initView() {
	}

	public void refresh() {
	}

	public void setCertPath(String path) {
	}

	public void setOnLoginListener(AuthViewListener listener) {
	}

	public void setOnLoginLongClickListener(AuthViewCallback callback) {
	}

	public void showLoginForm() {
	}

	public void setLoginText(String text) {
	}
}
