/*
 * Thin facade that passes tags and messages through to the bugreport Log, logging event codes at
 * warn level.
 */
package com.garsadex.ssl.vpn.common;

import com.garsadex.bugreport.logger.Log;

/**
 * Event log of the SDK: each event code goes into the log with its text.
 */
public class AppLogger {
	private static final String TAG = "AppLogger";

	public static void logEvent(int code, String msg) {
		// Event 7 with "timeout" is written as "event 7: timeout" under the AppLogger tag.
		Log.warn(TAG, "event " + code + ": " + msg);
	}

	public static void debug(String tag, String msg) {
		Log.debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.info(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.error(tag, msg);
	}
}
