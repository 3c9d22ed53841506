package com.garsadex.activitylock;

import android.content.Context;

import com.garsadex.ssl.vpn.VpnClient;

public class LockManager {
	private static final LockManager instance = new LockManager();

	public static LockManager getInstance() {
		return instance;
	}

	public void setup(Context context, String host, boolean shareSession, boolean vpnEnabled, VpnClient client) {
	}

	public void loadConfig() {
	}

	public void saveConfig() {
	}

	public void setConfig(String key, String value) {
	}

	public boolean hasLockPassword() {
		return false;
	}

	public boolean isSessionExpired() {
		return false;
	}

	public boolean isStartupAuthEnabled() {
		return false;
	}

	public void refreshLockState() {
	}

	public void resetLockTimer() {
	}
}
