/*
 * Listener for auth results while CertManageActivity waits; it removes itself from AuthManager
 * whenever it lets a result go on.
 */
package com.garsadex.activity;

import com.garsadex.auth.AuthManager;
import com.garsadex.auth.DefaultAuthListener;
import com.garsadex.ssl.vpn.common.ErrorStrings;

/**
 * The certificate step's outcome while CertManageActivity is the second factor. Success closes
 * the screen and passes on, so the login goes on in EasyappUtil; a failure shows the gateway's
 * text here and keeps the screen for another certificate.
 */
class CertAuthResultListener extends DefaultAuthListener {
	final CertManageActivity activity;

	CertAuthResultListener(CertManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onAuthSucceeded(int nextAuthType, String errMessage, AuthManager authManager) {
		// Removed first, so no later result reaches the finished activity.
		authManager.removeAuthListener(this);
		activity.dismissProgress();
		activity.finish();
		return false;
	}

	@Override
	public boolean onAuthFailed(int nextAuthType, String errMessage, AuthManager authManager) {
		// A screen closed by the back key leaves the failure to the earlier listeners.
		if (activity.isFinishing()) {
			authManager.removeAuthListener(this);
			return false;
		}
		// The listener stays registered here, so the result of the next certificate tried also
		// comes to this screen. The alert text comes from the engine's vpnGeterr, not from
		// errMessage.
		activity.dismissProgress();
		activity.showAlert(0, ErrorStrings.Messages.LOGIN_FAILED, activity.vpnManager.vpnGeterr(), null);
		return true;
	}
}
