package com.garsadex.activity.dialog;

/**
 * Input of the second-factor dialogs (SMS, token, challenge).
 */
public interface LoginCallback {
	void onSecondAuthInput(AuthInput input);

	void onSmsCancelled(SmsInput input);

	void onDialogCancel(AuthInput input);
}
