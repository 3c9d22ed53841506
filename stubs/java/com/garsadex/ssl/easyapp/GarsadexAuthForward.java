package com.garsadex.ssl.easyapp;

/**
 * STAND-IN for the VPN engine's native forwarding layer (see README, stubs/).
 */
public class GarsadexAuthForward {
	public static void setLanguage(String language) {
	}

	public static void vpnSetUserType(int type) {
	}

	public static String vpnSessionCallback(int op, String session) {
		return null;
	}

	public static String generateFileName(String host, String key) {
		return null;
	}
}
