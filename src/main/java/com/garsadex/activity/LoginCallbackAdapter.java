/*
 * onLoginResult is an empty default, so subclasses implement only onLoginError.
 */
package com.garsadex.activity;

/**
 * For callbacks that only act on the negative button or cancel.
 */
public abstract class LoginCallbackAdapter implements LoginCallback {
	@Override
	public void onLoginResult(int loginType) {
	}
}
