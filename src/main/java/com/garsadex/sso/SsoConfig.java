/*
 * load reads the asset properties file into a static table, replacing earlier values on each call.
 * The getters then read that table and trim what they return.
 */
package com.garsadex.sso;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SSO config, assets/sso_config.properties: enabled; the SSO service (server, reached through
 * the VPN session) with its verify_url and get_record_url; back_image of the verify-code screen.
 */
public class SsoConfig {
	static final String CONFIG_FILE = "sso_config.properties";

	private static final Properties props = new Properties();

	public static void load(Context context) {
		// Cleared first, so a missing or unreadable file leaves every key unset and isEnabled
		// false rather than keeping old values.
		props.clear();
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			props.load(in);
			in.close();
		} catch (Exception e) {
			Log.error("SsoConfig", "read " + CONFIG_FILE + " failed", e);
		}
	}

	public static boolean isEnabled() {
		// Only "true" in any letter case, after trimming, enables SSO; any other value, or no
		// value, gives false.
		return Boolean.parseBoolean(props.getProperty("enabled", "false").trim());
	}

	/**
	 * SSO login needs the service's verify and record-url addresses.
	 */
	public static boolean isValid() {
		return !TextUtils.isEmpty(get("verify_url")) && !TextUtils.isEmpty(get("get_record_url"));
	}

	public static String get(String key) {
		String value = props.getProperty(key);
		// A missing key gives null. A key set to spaces reads as "" and so counts as empty in
		// isValid.
		return value != null ? value.trim() : null;
	}
}
