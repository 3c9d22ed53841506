/*
 * A thin entry point that passes Log.init the application context rather than whatever Context the
 * caller holds.
 */
package com.garsadex.bugreport;

import android.content.Context;

import com.garsadex.bugreport.logger.Log;

/**
 * Bug reporting: the log file and crash capture of Log. Called once the device services start,
 * after the storage permission is asked for, so a Log.init that found no storage at application
 * start is retried here; once set up, Log.init does nothing.
 */
public class BugReporter {
	public static void init(Context context) {
		Log.init(context.getApplicationContext());
	}
}
