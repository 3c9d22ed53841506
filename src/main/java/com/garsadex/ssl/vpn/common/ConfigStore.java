/*
 * Persists typed settings in the private "easyapp_settings" preferences as strings with a
 * two-character type tag: "a:" for an InetAddress, "i:" for an Integer, and "s:" for anything
 * else.
 */
package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsadex.classloaderhook.HookedApplication;

import java.net.InetAddress;

/**
 * Settings of the login flow (shared dir, session file, selected gateway) kept across launches.
 * Values are stored with a type prefix so that get returns what put was given.
 */
public class ConfigStore {
	private static final ConfigStore instance = new ConfigStore();

	public static ConfigStore getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return HookedApplication.getInstance().getSharedPreferences("easyapp_settings", Context.MODE_PRIVATE);
	}

	public void put(String key, Object value) {
		String stored = null;
		if (value instanceof InetAddress) {
			// Stores the numeric host address, so get rebuilds it with getByName on a literal and
			// does no name lookup.
			stored = "a:" + ((InetAddress) value).getHostAddress();
		} else if (value instanceof Integer) {
			stored = "i:" + value;
		} else if (value != null) {
			stored = "s:" + value;
		}
		// A null value stores null, which the editor treats as removing the key, so get returns
		// def afterwards.
		prefs().edit().putString(key, stored).apply();
	}

	public Object get(String key, Object def) {
		String stored = prefs().getString(key, null);
		if (stored == null) {
			return def;
		}
		String value = stored.substring(2);
		try {
			switch (stored.charAt(0)) {
				case 'a':
					return InetAddress.getByName(value);
				case 'i':
					return Integer.valueOf(value);
				default:
					// Anything else, such as a Long put earlier, comes back as its toString text
					// and not in its original type.
					return value;
			}
		} catch (Exception e) {
			// A malformed address or number also yields def.
			return def;
		}
	}
}
