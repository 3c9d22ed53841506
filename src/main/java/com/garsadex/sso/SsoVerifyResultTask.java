/*
 * SsoVerifyTask.run posts this to the main looper, so showResult can show toasts and dialogs.
 */
package com.garsadex.sso;

/**
 * Brings the verify result to the main thread.
 */
class SsoVerifyResultTask implements Runnable {
	final SsoVerifyTask owner;

	SsoVerifyResultTask(SsoVerifyTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.showResult();
	}
}
