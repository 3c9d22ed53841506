/*
 * ActivityTracker listener that calls start on AuthorManager's authorization timer when its event
 * fires.
 */
package com.garsadex.auth;

import com.garsadex.ssl.vpn.common.TimerListener;

class StartTimerListener implements TimerListener {

	final AuthorManager owner;

	StartTimerListener(AuthorManager manager) {
		owner = manager;
	}

	@Override
	public void onEvent() {
		owner.timer.start();
	}
}
