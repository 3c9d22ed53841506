/*
 * One-shot listener that WorkLoginActivity registers around a VPN logout. Every callback
 * unregisters it, and only onLogout does more: it closes the progress display, clears loggingOut,
 * resets the VPN and asks the activity to recheck relogin. Each callback returns true.
 */
package com.garsadex.work;

import com.garsadex.auth.AuthListener;
import com.garsadex.auth.AuthManager;

class AuthStateListener implements AuthListener {
	final WorkLoginActivity activity;

	AuthStateListener(WorkLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onAuthFailed(int authType, String reason, AuthManager authManager) {
		activity.authManager.removeAuthListener(this);
		return true;
	}

	@Override
	public boolean onAuthCancelled(AuthManager authManager) {
		activity.authManager.removeAuthListener(this);
		return true;
	}

	@Override
	public boolean onVpnEvent(int eventID) {
		activity.authManager.removeAuthListener(this);
		return true;
	}

	@Override
	public boolean onAuthSucceeded(int authType, String twfId, AuthManager authManager) {
		activity.authManager.removeAuthListener(this);
		return true;
	}

	@Override
	public boolean onLogout(AuthManager authManager) {
		activity.dismissProgress();
		activity.authManager.removeAuthListener(this);
		// loggingOut must be false before checkRelogin runs, because checkRelogin does nothing
		// while a logout is in progress.
		activity.loggingOut = false;
		activity.vpnManager.vpnReset();
		activity.checkRelogin();
		return true;
	}

	@Override
	public boolean onInitFailed(AuthManager authManager) {
		activity.authManager.removeAuthListener(this);
		return true;
	}

	@Override
	public boolean onInitSucceeded(AuthManager authManager) {
		activity.authManager.removeAuthListener(this);
		return true;
	}
	

}
