package com.garsadex.activitylock;

import android.content.Context;
import android.os.SystemClock;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.ssl.vpn.VpnClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The pattern lock's config, kept in the app's files directory: LockPassword (the serialized
 * pattern), AuthFailedTimes (failed unlocks since the last pass), SessionExpired (the VPN session
 * saved for reuse has ended) and StartupAuth (ask for the pattern at start, on unless "false").
 * Also the lock timer: the time from which the lock timeout of the guard counts.
 */
public class LockManager {
	/** As long as the app may stay hidden before the guard locks it (as WorkConfig.isHiddenTimeout). */
	static final long LOCK_TIMEOUT = 60000L;

	private static final LockManager instance = new LockManager();

	private Context context;
	private final Properties config = new Properties();
	private boolean loaded = false;
	private long lockTime = SystemClock.elapsedRealtime();

	public static LockManager getInstance() {
		return instance;
	}

	public void setup(Context context, String host, boolean shareSession, boolean vpnEnabled, VpnClient client) {
		this.context = context.getApplicationContext();
		Log.debug("LockManager", "setup for " + host + ", shareSession " + shareSession + ", vpnEnabled " + vpnEnabled);
		loadConfig();
	}

	private File configFile() {
		Context ctx = (context != null) ? context : HookedApplication.getInstance();
		return new File(ctx.getFilesDir(), "easyapp_lock.properties");
	}

	public synchronized void loadConfig() {
		config.clear();
		loaded = true;
		File file = configFile();
		if (!file.exists())
			return;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			config.load(in);
		} catch (IOException e) {
			Log.error("LockManager", "lock config not read", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public synchronized void saveConfig() {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(configFile());
			config.store(out, null);
		} catch (IOException e) {
			Log.error("LockManager", "lock config not saved", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public synchronized void setConfig(String key, String value) {
		if (!loaded)
			loadConfig();
		if (value == null)
			config.remove(key);
		else
			config.setProperty(key, value);
	}

	public synchronized String getConfig(String key, String def) {
		if (!loaded)
			loadConfig();
		return config.getProperty(key, def);
	}

	public int getAuthFailedTimes() {
		try {
			return Integer.parseInt(getConfig("AuthFailedTimes", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean hasLockPassword() {
		String password = getConfig("LockPassword", null);
		return password != null && password.length() > 0;
	}

	public boolean isSessionExpired() {
		return "true".equals(getConfig("SessionExpired", "false"));
	}

	public boolean isStartupAuthEnabled() {
		return !"false".equals(getConfig("StartupAuth", "true"));
	}

	/** Reads the config from disk again, so the checks that follow see what is stored. */
	public void refreshLockState() {
		loadConfig();
	}

	public void resetLockTimer() {
		lockTime = SystemClock.elapsedRealtime();
	}

	public boolean isLockTimeout() {
		return SystemClock.elapsedRealtime() - lockTime > LOCK_TIMEOUT;
	}
}
