/*
 * Serves both as the view's submit listener and as the verify task's listener, so each result
 * comes back to this same object.
 */
package com.garsadex.activity;

import android.widget.Toast;

import com.garsadex.activity.view.SSOVerifyCodeView;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.sso.SsoVerifyListener;
import com.garsadex.sso.SsoVerifyTask;

/**
 * Has the SSO service verify the submitted code for this VPN session.
 */
class SsoVerifyCodeSubmitListener implements SSOVerifyCodeView.OnSubmitListener, SsoVerifyListener {
	final SSOVerifyCodeActivity activity;

	SsoVerifyCodeSubmitListener(SSOVerifyCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSubmit(String code) {
		// A new task for every submission, so repeated submits start separate tasks.
		new SsoVerifyTask(this.activity, code, this).start();
	}

	@Override
	public void onSsoVerifyResult(boolean verified) {
		// Only a positive result is shown; a negative one produces no message here.
		if (verified) {
			Toast.makeText(this.activity, ErrorStrings.Messages.SSO_VERIFY_CODE_OK, Toast.LENGTH_SHORT).show();
		}
	}
}
