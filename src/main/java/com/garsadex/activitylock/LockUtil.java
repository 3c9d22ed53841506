package com.garsadex.activitylock;

public class LockUtil {
	public static void startGuard() {
	}

	public static void stopGuard() {
	}
}
