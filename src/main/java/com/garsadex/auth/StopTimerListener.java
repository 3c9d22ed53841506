/*
 * ActivityTracker listener that calls stop on AuthorManager's authorization timer when its event
 * fires.
 */
package com.garsadex.auth;

import com.garsadex.ssl.vpn.common.TimerListener;

class StopTimerListener implements TimerListener {

	final AuthorManager owner;

	StopTimerListener(AuthorManager manager) {
		owner = manager;
	}

	@Override
	public void onEvent() {
		owner.timer.stop();
	}
}
