package com.garsadex.sso;

import android.content.Context;

public class SsoConfig {
	public static void load(Context context) {
	}

	public static boolean isEnabled() {
		return false;
	}

	public static boolean isValid() {
		return false;
	}

	public static String get(String key) {
		return null;
	}
}
