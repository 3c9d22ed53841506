/*
 * Reads and writes boolean flags in the private "easyapp_prefs" preferences of HookedApplication's
 * instance.
 */
package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsadex.classloaderhook.HookedApplication;

/**
 * Flags of the SDK kept across launches in the app's private preferences.
 */
public class PrefsStore {
	private static SharedPreferences prefs() {
		return HookedApplication.getInstance().getSharedPreferences("easyapp_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Returns the Boolean boxed as Object; a missing key gives def.
	 */
	public static Object get(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static boolean getBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public static void putValue(String key, boolean value) {
		// apply updates the in-memory values at once and writes them to disk later.
		prefs().edit().putBoolean(key, value).apply();
	}
}
