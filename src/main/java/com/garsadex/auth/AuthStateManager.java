/*
 * A stateless singleton that works out login completeness from AuthManager's VPN client on every
 * call.
 */
package com.garsadex.auth;

/**
 * Tells the login screen whether the login it began has completed: a login of some auth type
 * (-1 is none) is incomplete while the VPN is not connected.
 */
public class AuthStateManager {
	private static final AuthStateManager instance = new AuthStateManager();

	public static AuthStateManager getInstance() {
		return instance;
	}

	/** The state is the engine's connection; nothing is kept from an earlier login screen. */
	public void reset() {
	}

	/**
	 * e.g. authType 2 while disconnected gives true; -1 always gives false.
	 */
	public boolean isAuthIncomplete(int authType) {
		return authType != -1 && !AuthManager.getInstance().getVpnClient().isConnected();
	}
}
