/*
 * Reuses AuthorCheckTest's setUp, shared-session login and await through an instance it creates
 * itself. It expects a rank-1 session on the configured line to be told msgAuthBlocked, and
 * tearDown runs in finally so the config is restored.
 */
package com.garsadex.auth;

import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A shared session whose authorization rank is below the client's. */
@RunWith(RobolectricTestRunner.class)
public class AuthorRankTest {
	@Test
	public void lowRankSessionIsToldSo() throws Exception {
		AuthorCheckTest check = new AuthorCheckTest();
		check.setUp();
		try {
			AuthorCheckTest.loginWithSharedSession(1, AuthorCheckTest.vpnLine);
			AuthorCheckTest.await(() -> Messages.msgAuthBlocked.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			check.tearDown();
		}
	}
}
