/*
 * A singleton created eagerly with the class; each filtered read adds one info line under the
 * ClipboardMonitor tag and changes no other state.
 */
package com.garsadex.monitor;

import com.garsadex.bugreport.logger.Log;

/**
 * Told by the audit clipboard hook each time a clip read by the app was filtered; it records the
 * event in the log.
 */
public class ClipboardMonitor {
	private static final ClipboardMonitor instance = new ClipboardMonitor();

	public static ClipboardMonitor getInstance() {
		return instance;
	}

	public void onClipboardFiltered() {
		Log.info("ClipboardMonitor", "clipboard text read by the app was filtered by the audit policy");
	}
}
