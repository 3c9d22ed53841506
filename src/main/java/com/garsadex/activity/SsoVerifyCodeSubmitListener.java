package com.garsadex.activity;

import com.garsadex.activity.view.SSOVerifyCodeView;

class SsoVerifyCodeSubmitListener implements SSOVerifyCodeView.OnSubmitListener {
	final SSOVerifyCodeActivity activity;

	SsoVerifyCodeSubmitListener(SSOVerifyCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSubmit(String code) {
	}
}
