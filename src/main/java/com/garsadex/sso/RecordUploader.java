package com.garsadex.sso;

import org.json.JSONObject;

public class RecordUploader {
	public RecordUploader(String recordUrl, String randCode) {
	}

	public boolean send(JSONObject controls, byte[] png) {
		return false;
	}

	public int getResultCode() {
		return 0;
	}

	public int getErrorCode() {
		return 0;
	}

	public String getErrorMessage() {
		return null;
	}

	public int getWaitSeconds() {
		return 0;
	}
}
