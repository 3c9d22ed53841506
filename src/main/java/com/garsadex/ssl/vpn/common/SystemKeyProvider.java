package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * A random key made once per install and kept in the app's private preferences.
 */
public class SystemKeyProvider {

	public static synchronized String getSystemKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences("easyapp_key", Context.MODE_PRIVATE);
		String key = sp.getString("system_key", null);
		if (key == null) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b));
			}
			key = sb.toString();
			sp.edit().putString("system_key", key).commit();
		}
		return key;
	}
}
