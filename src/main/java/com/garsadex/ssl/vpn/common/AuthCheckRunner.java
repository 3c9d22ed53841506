/*
 * Adapts an AuthCheckCallback to Runnable so AuthTimer can run it on a thread.
 */
package com.garsadex.ssl.vpn.common;

class AuthCheckRunner implements Runnable {
	final AuthCheckCallback task;

	AuthCheckRunner(AuthCheckCallback task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.onCheck();
	}
}
