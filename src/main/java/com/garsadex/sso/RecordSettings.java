/*
 * Writes the record url and code into MonitorCFG's map under the keys MonitorCFG.getValue reads,
 * locking the same map.
 */
package com.garsadex.sso;

/**
 * Keeps what CheckRecordTask had accepted, for the monitor's polls and uploads (MonitorCFG).
 */
public class RecordSettings {
	public static void setRecordUrl(String url) {
		synchronized (MonitorCFG.values) {
			MonitorCFG.values.put("record_url", url);
		}
	}

	public static void setAuthToken(String token) {
		synchronized (MonitorCFG.values) {
			MonitorCFG.values.put("rand_code", token);
		}
	}
}
