package com.garsadex.sso;

public class RecordAction {
	public RecordAction(String url, String authToken) {
	}

	public boolean execute() {
		return false;
	}

	public String getErrorMessage() {
		return null;
	}
}
