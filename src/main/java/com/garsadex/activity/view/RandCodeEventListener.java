/*
 * Callbacks from RandCodeView: the trimmed code on OK, or cancel.
 */
package com.garsadex.activity.view;

public interface RandCodeEventListener {
	void onCodeEntered(String randCodeValue);

	void onCancel();
}
