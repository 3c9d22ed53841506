package com.garsadex.activitylock;

import com.garsadex.ssl.vpn.VpnEvent;

/**
 * The VPN session's state for the lock: 1 connected (the session is live and the lock timer starts
 * again), 0 disconnected (the session saved for reuse has ended).
 */
public class LockVpnListener implements VpnEvent {
	@Override
	public void onVpnEvent(int event) {
		LockManager lockManager = LockManager.getInstance();
		if (event == 1) {
			lockManager.setConfig("SessionExpired", "false");
			lockManager.resetLockTimer();
		} else if (event == 0) {
			lockManager.setConfig("SessionExpired", "true");
		} else {
			return;
		}
		lockManager.saveConfig();
	}
}
