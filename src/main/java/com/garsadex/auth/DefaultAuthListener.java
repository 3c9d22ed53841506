/*
 * No-op AuthListener whose seven callbacks all return false, so every event passes on to
 * earlier-registered listeners. Subclasses can override only the callbacks they need and return
 * true to stop the chain.
 */
package com.garsadex.auth;

public class DefaultAuthListener implements AuthListener {

	@Override
	public boolean onInitFailed(AuthManager authManager) {
		return false;
	}

	@Override
	public boolean onInitSucceeded(AuthManager authManager) {
		return false;
	}

	@Override
	public boolean onAuthFailed(int nextAuthType, String errMessage,
			AuthManager authManager) {
		return false;
	}

	@Override
	public boolean onAuthCancelled(AuthManager authManager) {
		return false;
	}

	@Override
	public boolean onVpnEvent(int event) {
		return false;
	}

	@Override
	public boolean onAuthSucceeded(int nextAuthType, String errMessage,
			AuthManager authManager) {
		return false;
	}

	@Override
	public boolean onLogout(AuthManager authManager) {
		return false;
	}

}
