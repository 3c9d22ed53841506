package com.garsadex.activitylock;

import com.garsadex.ssl.vpn.VpnEvent;

public class LockVpnListener implements VpnEvent {
	@Override
	public void onVpnEvent(int event) {
	}
}
