/*
 * Lazy holder: the JVM creates the single AuthNativesManager when instance is first read.
 */
package com.garsadex.auth;

final class AuthNativesManagerHolder {
	static final AuthNativesManager instance = new AuthNativesManager();
}
