/*
 * Timer callback that asks AuthNativesManager to run one authorization check each time the
 * authorization timer fires.
 */
package com.garsadex.auth;

import com.garsadex.ssl.vpn.common.AuthCheckCallback;

class AuthCheckTask implements AuthCheckCallback {

	final AuthorManager owner;

	AuthCheckTask(AuthorManager manager) {
		owner = manager;
	}

	@Override
	public void onCheck() {
		AuthNativesManager.getInstance().nRequetAuthorCheck();
	}
}
