/*
 * Handles the auth result while NextPassAuthActivity waits: a success returns false, and a failure
 * that is shown returns true.
 */
package com.garsadex.activity;

import com.garsadex.auth.AuthManager;
import com.garsadex.auth.DefaultAuthListener;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;

/**
 * The second password's result: a passed step closes NextPassAuthActivity and goes on to the
 * login screen; a failure is shown here (brute-force and wrong-code errors ask for the graphic
 * code next time) and goes no further.
 */
class NextAuthResultListener extends DefaultAuthListener {
	final NextPassAuthActivity activity;

	NextAuthResultListener(NextPassAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onAuthSucceeded(int nextAuthType, String errMessage, AuthManager authManager) {
		activity.dismissProgress();
		activity.finish();
		return false;
	}

	@Override
	public boolean onAuthFailed(int nextAuthType, String errMessage, AuthManager authManager) {
		// A finishing screen shows nothing and returns false, leaving the failure to other
		// listeners.
		if (activity.isFinishing()) {
			return false;
		}
		// Any nonzero classification sets needRandCode; this listener never clears the flag, and
		// zero leaves it as it was.
		if (activity.classifyError(errMessage) != 0) {
			activity.needRandCode = true;
		}
		activity.dismissProgress();
		activity.showAlert(0, Messages.LOGIN_FAILED, errMessage, null);
		return true;
	}
}
