package com.garsadex.net.http;

import java.io.File;

public class PubkeyDownloader {
	public static PubkeyDownloader create(CharSequence url) {
		return new PubkeyDownloader();
	}

	public void configureTls() {
	}

	public void configureHostname() {
	}

	public boolean download() {
		return false;
	}

	public void saveTo(File file) {
	}
}
