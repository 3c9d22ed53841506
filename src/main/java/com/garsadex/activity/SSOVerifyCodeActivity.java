/*
 * Full-screen SSO verification code screen whose background image comes from the back_image entry
 * in SsoConfig; the submitted code goes to SsoVerifyCodeSubmitListener.
 */
package com.garsadex.activity;

import android.os.Bundle;
import android.view.Window;

import com.garsadex.activity.view.SSOVerifyCodeView;
import com.garsadex.activity.view.ScreenConfig;
import com.garsadex.sso.SsoConfig;

public class SSOVerifyCodeActivity extends BaseAuthActivity {

	private static final String TAG = SSOVerifyCodeActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTheme();
		ScreenConfig.apply(this);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		String backImage = SsoConfig.get("back_image");
		SSOVerifyCodeView codeView = new SSOVerifyCodeView(this, backImage);
		codeView.setOnVerifyCodeSubmitListener(new SsoVerifyCodeSubmitListener(this));
		setContentView(codeView);
	}

	/**
	 * Back does nothing, so this screen stays until something else finishes it.
	 */
	@Override
	public void onBackPressed() {

	}

}
