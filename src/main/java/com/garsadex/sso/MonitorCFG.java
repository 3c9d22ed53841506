/*
 * A process-wide map of string settings. Reads here and the writes in RecordSettings all lock the
 * map itself, so they never interleave, and a key not yet put reads as null.
 */
package com.garsadex.sso;

import java.util.HashMap;

/**
 * The settings of the running record session: "record_url" (the record server) and "rand_code"
 * (the record code it accepted), put by RecordSettings.
 */
public class MonitorCFG {
	static final HashMap values = new HashMap();

	public static String getValue(String key) {
		synchronized (values) {
			return (String) values.get(key);
		}
	}
}
