/*
 * Delivers a fetched image as raw bytes to whoever implements it.
 */
package com.garsadex.ssl.vpn;

/**
 * Receives the graphic code image requested by vpnGetRndCode.
 */
public interface VpnDelegate {
	void onImageReceived(byte[] image);
}
