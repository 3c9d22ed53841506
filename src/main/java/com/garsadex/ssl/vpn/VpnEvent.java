/*
 * Callback that carries one integer VPN event code to its implementer.
 */
package com.garsadex.ssl.vpn;

public interface VpnEvent {
	void onVpnEvent(int event);
}
