/*
 * Derives a device key by hashing build properties with DeviceIdProvider.sha1Hex into 40 hex
 * characters.
 */
package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.os.Build;

/**
 * The device's key: the hex SHA-1 of the device's build properties. Nothing in it depends on the
 * app, so every app carrying the SDK on one device computes the same key (and so the same name
 * for a shared session file).
 */
public class SystemKeyProvider {

	public static String getSystemKey(Context context) {
		try {
			// If any of these properties changes, for example the fingerprint after a system
			// update, the key changes too, and text encrypted under the old key no longer
			// decrypts.
			return DeviceIdProvider.sha1Hex(Build.FINGERPRINT + Build.BOARD + Build.HARDWARE
					+ Build.MANUFACTURER + Build.MODEL + Build.SERIAL);
		} catch (Exception e) {
			// The checked hashing exception is rethrown unchecked, so callers needn't catch it.
			throw new IllegalStateException(e);
		}
	}
}
