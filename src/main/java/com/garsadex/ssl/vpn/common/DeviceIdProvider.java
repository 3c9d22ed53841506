/*
 * Derives identifiers from DeviceIDManger's stored id, hashing with SHA-1 into lowercase hex.
 */
package com.garsadex.ssl.vpn.common;

import android.content.Context;

import java.security.MessageDigest;

public class DeviceIdProvider {

	public static String getDeviceId(Context context) {
		return DeviceIDManger.getInstance().init(context);
	}

	/** Hex SHA-1 of the device id and the package name. */
	public static String getDeviceKey(Context context) throws Exception {
		// The id and the package name are joined with no separator.
		return sha1Hex(getDeviceId(context) + context.getPackageName());
	}

	/** Hex SHA-1 of the text's UTF-8 bytes. */
	static String sha1Hex(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("utf-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// %02x prints a byte as its unsigned value, so (byte) -1 becomes "ff", and the 20
			// digest bytes make 40 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
