package com.garsadex.auth;

public class AuthStateManager {
	private static final AuthStateManager instance = new AuthStateManager();

	public static AuthStateManager getInstance() {
		return instance;
	}

	public void reset() {
	}

	public boolean isAuthIncomplete(int authType) {
		return false;
	}
}
