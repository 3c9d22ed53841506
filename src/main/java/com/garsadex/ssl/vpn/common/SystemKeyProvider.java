package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.os.Build;

import java.security.MessageDigest;

/**
 * The device's key: the hex SHA-1 of the device's build properties. Nothing in it depends on the
 * app, so every app carrying the SDK on one device computes the same key (and so the same name
 * for a shared session file).
 */
public class SystemKeyProvider {

	public static synchronized String getSystemKey(Context context) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((Build.FINGERPRINT + Build.BOARD
					+ Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.SERIAL).getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
