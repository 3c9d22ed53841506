/*
 * Implemented by whoever handles AuthView's long press.
 */
package com.garsadex.activity.view;

/**
 * A long press on the login button asks to switch to SSO login.
 */
public interface AuthViewCallback {
	void onSsoCheck();
}
