/*
 * Implementations receive the session string on each such authentication and a bare signal when it
 * ends.
 */
package com.garsadex.auth;

/**
 * Told by AuthManager when an authentication brings a session and when the session ends.
 */
public interface SessionListener {
	void onSession(String session);

	void onSessionEnded();
}
