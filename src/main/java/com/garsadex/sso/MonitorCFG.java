package com.garsadex.sso;

public class MonitorCFG {
	public static String getValue(String key) {
		return null;
	}
}
