package com.garsadex.monitor;

public class ClipboardMonitor {
	private static final ClipboardMonitor instance = new ClipboardMonitor();

	public static ClipboardMonitor getInstance() {
		return instance;
	}

	public void onClipboardFiltered() {
	}
}
