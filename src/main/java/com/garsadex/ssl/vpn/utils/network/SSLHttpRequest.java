/*
 * Static pass-throughs to native methods that return a TwfId string and a VPN URL, and that send
 * raw bytes to a server URL, returning a string.
 */
package com.garsadex.ssl.vpn.utils.network;

/***
 * http请求
 * 
 * */
public class SSLHttpRequest {
	public static String getTwfId() {
		return nGetTwfId();
	}

	public static String sendRequest(String server, String url, byte[] data) {
		return nSendRequest(server, url, data);
	}

	public static String getVpnUrl() {
		return nGetVpnUrl();
	}

	private static native String nGetTwfId();

	private static native String nSendRequest(String server, String url, byte[] data);

	private static native String nGetVpnUrl();

}
