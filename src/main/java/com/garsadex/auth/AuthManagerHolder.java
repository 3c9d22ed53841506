/*
 * The JVM runs the initializer once, thread-safely, when instance is first read.
 */
package com.garsadex.auth;

/**
 * Holder class, so AuthManager is created on first use, after setApplicationContext.
 */
final class AuthManagerHolder {
	static final AuthManager instance = new AuthManager();
}
