/*
 * Resets the lock timer through LockManager on VPN events 0 and 1 and ignores every other event.
 */
package com.garsadex.activitylock;

import com.garsadex.ssl.vpn.VpnEvent;

/**
 * The VPN connection coming up (1) or going down (0): the session is in use up to now, so the
 * lock timer, from which the session's expiry counts, starts again.
 */
public class LockVpnListener implements VpnEvent {
	@Override
	public void onVpnEvent(int event) {
		if (event == 0 || event == 1)
			LockManager.getInstance().resetLockTimer();
	}
}
