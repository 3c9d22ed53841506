package com.garsadex.sso;

public class RecordSettings {
	public static void setRecordUrl(String url) {
	}

	public static void setAuthToken(String token) {
	}
}
