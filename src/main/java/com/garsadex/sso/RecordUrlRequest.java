package com.garsadex.sso;

public class RecordUrlRequest {
	public String getUrl() {
		return null;
	}
}
