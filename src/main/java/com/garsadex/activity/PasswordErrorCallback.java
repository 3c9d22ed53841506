/*
 * Holds the password to retry with; activity.vpnManager must already be set when OK is pressed.
 */
package com.garsadex.activity;

/**
 * OK on the illegal-password alert logs in again with the password given, Back leaves the form
 * as it is.
 */
class PasswordErrorCallback extends LoginCallbackAdapter {
	final BaseAuthActivity activity;
	final String userPass;

	PasswordErrorCallback(BaseAuthActivity activity, String userPass) {
		this.activity = activity;
		this.userPass = userPass;
	}

	@Override
	public void onLoginResult(int loginType) {
		// The password parameter is set before vpnLogin, so the new attempt sends userPass.
		activity.vpnManager.setLoginParam("NamePasswordAuth.password", userPass);
		activity.vpnManager.vpnLogin(1);
	}

	@Override
	public void onLoginError(int errorType) {
		activity.dismissProgress();
	}
}
