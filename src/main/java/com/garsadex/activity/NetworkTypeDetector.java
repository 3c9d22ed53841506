/*
 * Each start() posts exactly one result, whatever the connect does, and always closes the socket.
 */
package com.garsadex.activity;

import android.os.Handler;

import com.garsadex.bugreport.logger.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probes the detect host: when a connection to host:port opens within the time left since
 * startTime, the device is on the intranet (1), otherwise on the internet (2). The result is
 * posted to the handler, so EasyappUtil gets it on the main thread.
 */
class NetworkTypeDetector extends Thread {
	/**
	 * The budget is counted from startTime, not from when the thread starts running.
	 */
	private static final long DETECT_TIMEOUT = 3000L;

	final EasyappUtil util;
	final String host;
	final short port;
	final long startTime;
	final Handler handler;

	NetworkTypeDetector(EasyappUtil util, String host, short port, long startTime, Handler handler) {
		this.util = util;
		this.host = host;
		this.port = port;
		this.startTime = startTime;
		this.handler = handler;
	}

	@Override
	public void run() {
		int type = 2;
		Socket socket = new Socket();
		try {
			// At least 1 ms, because a zero timeout makes connect wait indefinitely. Started 1200
			// ms ago, 1800 ms are left; past 3000 ms, the timeout is 1.
			long left = Math.max(1L, startTime + DETECT_TIMEOUT - System.currentTimeMillis());
			// The mask turns the signed short back into 0..65535, so a port of 50000 stored as
			// -15536 is connected as 50000.
			socket.connect(new InetSocketAddress(host, port & 0xffff), (int) left);
			type = 1;
		} catch (Exception e) {
			Log.debug("NetworkTypeDetector", "detect host unreachable: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
		Log.info("NetworkTypeDetector", "network type " + type + " after " + (System.currentTimeMillis() - startTime) + " ms");
		handler.post(new NetworkTypeResult(util, type));
	}
}
