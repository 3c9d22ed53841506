package com.garsadex.ssl.easyapp;

import java.security.MessageDigest;

/**
 * STAND-IN for the VPN engine's native forwarding layer (the product's engine can't be had). Like
 * the real one it loads the engine's native core; the work is done by the engine stand-in,
 * EasyAppClient.
 */
public class GarsadexAuthForward {
	static {
		System.loadLibrary("auth_forward");
	}

	/** "zh_CN" for Chinese answers from the gateway, anything else for English. */
	public static void setLanguage(String language) {
		EasyAppClient.getInstance().setLanguage(language);
	}

	public static void vpnSetUserType(int type) {
		EasyAppClient.getInstance().setUserType(type);
	}

	/**
	 * op 1 hands over a session (SessionInfo.toString's lines) for the next type 19 login and
	 * answers ""; op 0 answers the current session info ("" when none).
	 */
	public static String vpnSessionCallback(int op, String session) {
		if (op == 1) {
			EasyAppClient.getInstance().setSession(session);
			return "";
		}
		return op == 0 ? EasyAppClient.getInstance().getSessionInfo() : null;
	}

	/** A stable name of the session file of a gateway: hex SHA-1 of host and key, ".session". */
	public static String generateFileName(String host, String key) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest((host + key).getBytes("utf-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.append(".session").toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
