/*
 * The progress is dismissed before the type is reported, so onNetworkTypeDetected starts with no
 * detect progress showing.
 */
package com.garsadex.activity;

/**
 * Hands the detected network type to EasyappUtil on the main thread, ending the detect progress.
 */
class NetworkTypeResult implements Runnable {
	final EasyappUtil util;
	final int networkType;

	NetworkTypeResult(EasyappUtil util, int networkType) {
		this.util = util;
		this.networkType = networkType;
	}

	@Override
	public void run() {
		util.dismissProgress();
		util.onNetworkTypeDetected(networkType);
	}
}
