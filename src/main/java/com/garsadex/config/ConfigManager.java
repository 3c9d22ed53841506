/*
 * Loads a properties file from the app's assets into one process-wide object and copies the login
 * keys into a LoginConfig at construction. A missing or unreadable file is logged and leaves the
 * properties empty, so every key takes its default. Booleans are true only for the text true, in
 * any case, after trimming. Integers fall back to the given default when absent or not a number.
 * getInstance builds the object from HookedApplication's instance, so it must not run before that
 * Application's onCreate has set it.
 */
package com.garsadex.config;

import android.content.ComponentName;
import android.content.Context;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.HookedApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the injected config, assets/inject_config.properties, once per process.
 */
public class ConfigManager {
	static final String CONFIG_FILE = "inject_config.properties";

	/**
	 * Created once, under the class lock, by getInstance.
	 */
	private static ConfigManager instance;

	private final Properties props = new Properties();
	private final LoginConfig loginConfig = new LoginConfig();
	private final String packageName;

	ConfigManager(Context context) {
		packageName = context.getPackageName();
		// try-with-resources closes the asset stream even when load fails.
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			props.load(in);
		} catch (Exception e) {
			Log.error("ConfigManager", "read " + CONFIG_FILE + " failed", e);
		}
		loginConfig.vpnLine = props.getProperty("vpnLine");
		loginConfig.vpnEnabled = getBoolean("vpnEnabled");
		// The default 2 matches LoginConfig's own default for authType.
		loginConfig.authType = getInt("authType", 2);
		loginConfig.userName = props.getProperty("userName");
		loginConfig.password = props.getProperty("password");
		loginConfig.shareSession = getBoolean("shareSession");
		loginConfig.lockEnabled = getBoolean("lockEnabled");
		loginConfig.ssoEnabled = getBoolean("ssoEnabled");
		loginConfig.startWorkAgent = getBoolean("startWorkAgent");
		loginConfig.detectNetwork = getBoolean("detectNetwork");
		loginConfig.detectHost = props.getProperty("detectHost");
		loginConfig.detectPort = getInt("detectPort", 0);
		loginConfig.authCheckEnabled = getBoolean("authCheckEnabled");
		loginConfig.policyEnabled = getBoolean("policyEnabled");
		loginConfig.cryptoFilesEnabled = getBoolean("cryptoFilesEnabled");
		loginConfig.ioRedirectEnabled = getBoolean("ioRedirectEnabled");
		loginConfig.cryptoWhitePath = props.getProperty("cryptoWhitePath");
	}

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager(HookedApplication.getInstance());
		}
		return instance;
	}

	public boolean getBoolean(String key) {
		// e.g. " TRUE " gives true, while "yes" or a missing key gives false.
		return Boolean.parseBoolean(props.getProperty(key, "false").trim());
	}

	public int getInt(String key, int def) {
		try {
			// A missing key yields "", which fails to parse, e.g. getInt("detectPort", 0) with no
			// entry returns 0.
			return Integer.parseInt(props.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public LoginConfig getLoginConfig() {
		return loginConfig;
	}

	public boolean isInjectEnabled() {
		return getBoolean("injectEnabled");
	}

	/** 1 or 2 hand the app's own launch intent on to its launch activity; other values start it afresh. */
	public int getStartType() {
		return getInt("startType", 0);
	}

	/** yyyy-MM-dd, or null when the config carries none. */
	public String getInjectTime() {
		return props.getProperty("injectTime");
	}

	public ComponentName getLaunchComponent() {
		// The package is the app's own; the class name is taken as written in the config.
		return new ComponentName(packageName, props.getProperty("launchActivity"));
	}
}
