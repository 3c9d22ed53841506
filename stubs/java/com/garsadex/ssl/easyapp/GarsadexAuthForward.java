package com.garsadex.ssl.easyapp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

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

	/**
	 * The session file's name for a gateway host: host and device key hashed together, so each
	 * gateway of each install has its own file.
	 */
	public static String generateFileName(String host, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((host + "|" + key).getBytes(StandardCharsets.UTF_8));
			StringBuilder name = new StringBuilder("session_");
			for (byte b : digest) {
				name.append(String.format("%02x", b));
			}
			return name.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
