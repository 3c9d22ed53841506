/*
 * Callback for a failed token alert: the negative button or a cancel reopens EasyappUtil's
 * tokenDialog, and OK does nothing.
 */
package com.garsadex.activity;

class TokenRetryListener extends LoginCallbackAdapter {
	final EasyappUtil util;

	TokenRetryListener(EasyappUtil util) {
		this.util = util;
	}

	/**
	 * Shows the token dialog again for another code.
	 */
	@Override
	public void onLoginError(int errorType) {
		util.tokenDialog.show();
	}
}
