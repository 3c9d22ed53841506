/*
 * Receives the final SSO verify outcome; SsoVerifyTask calls it on the main thread.
 */
package com.garsadex.sso;

public interface SsoVerifyListener {
	void onSsoVerifyResult(boolean verified);
}
