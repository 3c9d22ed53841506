/*
 * Events of NextPassAuthView, received by NextPassDialog.
 */
package com.garsadex.activity.event;

public interface PassAuthEventListener {
	void onLogin(String userName, String password);

	void onCancel();
}
