/*
 * Delayed retry posted after a failed line selection; it calls reselectLine on the handler's
 * owner, which starts another selection thread.
 */
package com.garsadex.auth;

import com.garsadex.bugreport.logger.Log;

class RestartSelectLineTask implements Runnable {

	final AuthHandler handler;

	RestartSelectLineTask(AuthHandler timerHandler) {
		handler = timerHandler;
	}

	@Override
	public void run() {
		Log.info("AuthorManager", "start select line again!");
		handler.owner.reselectLine();
	}
}
