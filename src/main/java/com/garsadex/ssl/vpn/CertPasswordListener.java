/*
 * Callback pair for a certificate password prompt: the entered password, or cancel.
 */
package com.garsadex.ssl.vpn;

public interface CertPasswordListener {
	void onPasswordEntered(String password);

	void onCancel();
}
