/*
 * Stores and restores the login form's fields in the private "easyapp_auth" preferences. The
 * password is encrypted with DataCipher under SystemKeyProvider's key and Base64-encoded before it
 * is stored. Reading reverses these steps.
 */
package com.garsadex.ssl.vpn.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The saved login of the form: name, password (encrypted with the install key) and auto login.
 */
public class AuthHelper {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("easyapp_auth", Context.MODE_PRIVATE);
	}

	public static void savePassword(Context context, boolean autoLogin, String name, String password) {
		// Stays "" if encryption fails, so the flags are still saved but getPassword later returns
		// "".
		String stored = "";
		try {
			// A null password is stored as the encryption of an empty string.
			byte[] cipher = DataCipher.encrypt((password == null ? "" : password).getBytes("utf-8"),
					SystemKeyProvider.getSystemKey(context));
			stored = Base64.encodeToString(cipher, Base64.NO_WRAP);
		} catch (Exception e) {
			AppLogger.error("AuthHelper", "encrypt password failed");
		}
		prefs(context).edit().putString("name", name).putString("password", stored)
				.putBoolean("save_password", true).putBoolean("auto_login", autoLogin).apply();
	}

	public static void clearPassword(Context context) {
		// The name is kept; only the password and both flags are reset.
		prefs(context).edit().remove("password").putBoolean("save_password", false)
				.putBoolean("auto_login", false).apply();
	}

	public static String getName(Context context) {
		return prefs(context).getString("name", "");
	}

	/** The saved password, or "" when none is saved. */
	public static String getPassword(Context context) {
		String stored = prefs(context).getString("password", "");
		if (stored.length() == 0) {
			return "";
		}
		try {
			return new String(DataCipher.decrypt(Base64.decode(stored, Base64.NO_WRAP),
					SystemKeyProvider.getSystemKey(context)), "utf-8");
		} catch (Exception e) {
			// A value that doesn't decrypt under the current device key, for instance after the
			// build properties change, also comes back as "".
			return "";
		}
	}

	public static boolean isSavePassword(Context context) {
		return prefs(context).getBoolean("save_password", false);
	}

	public static boolean isAutoLogin(Context context) {
		return prefs(context).getBoolean("auto_login", false);
	}
}
