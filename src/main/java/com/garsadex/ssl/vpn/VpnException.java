/*
 * Unchecked error of the VPN code, so callers needn't declare it.
 */
package com.garsadex.ssl.vpn;

public class VpnException extends RuntimeException {
	public VpnException(String message) {
		super(message);
	}
}
