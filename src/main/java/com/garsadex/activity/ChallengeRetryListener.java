/*
 * Callback for a failed challenge alert: the negative button or a cancel reopens EasyappUtil's
 * challengeDialog, and OK does nothing.
 */
package com.garsadex.activity;

class ChallengeRetryListener extends LoginCallbackAdapter {
	final EasyappUtil util;

	ChallengeRetryListener(EasyappUtil util) {
		this.util = util;
	}

	/**
	 * Shows the challenge dialog again for another reply.
	 */
	@Override
	public void onLoginError(int errorType) {
		util.challengeDialog.show();
	}
}
