/*
 * Lazy holder: the JVM creates the single AuthorManager when INSTANCE is first read.
 */
package com.garsadex.auth;

final class AuthorManagerHolder {
	static final AuthorManager INSTANCE = new AuthorManager();
}
