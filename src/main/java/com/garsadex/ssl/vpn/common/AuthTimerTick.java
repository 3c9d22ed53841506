/*
 * Runnable posted to AuthTimer's handler; each run calls the timer's onTick.
 */
package com.garsadex.ssl.vpn.common;

class AuthTimerTick implements Runnable {
	final AuthTimer timer;

	AuthTimerTick(AuthTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		timer.onTick();
	}
}
