/*
 * CertAuthDialog reports onCertSelected and RandCodeDialog reports onRandCodeEntered.
 */
package com.garsadex.activity;

/**
 * Results of the certificate and graphic code dialogs used on pads.
 */
public interface SecondAuthListener {
	void onCertSelected(String path, String pwd);

	void onRandCodeEntered(String code);
}
