/*
 * The callback that BaseAuthActivity alerts report to, through AlertConfirmListener and
 * AlertCancelListener, which skip a null callback.
 */
package com.garsadex.activity;

/**
 * Receives the buttons of an alert shown by BaseAuthActivity.showAlert: the positive button
 * reports onLoginResult, the negative button and cancel report onLoginError, each with the alert
 * type.
 */
public interface LoginCallback {
	void onLoginResult(int loginType);

	void onLoginError(int errorType);
}
