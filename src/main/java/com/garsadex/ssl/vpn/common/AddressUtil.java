/*
 * Parses address text: an IPv4 dotted quad into a long, and a URL into its host.
 */
package com.garsadex.ssl.vpn.common;

import java.net.URI;

public class AddressUtil {

	/** "10.1.2.3" gives 0x0A010203; a malformed address gives 0. */
	public static long ipToLong(String ip) {
		// The dot is escaped because split takes a regular expression.
		String[] parts = ip.split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		long value = 0;
		try {
			for (String part : parts) {
				value = (value << 8) | (Integer.parseInt(part) & 0xff);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return value;
	}

	/** The host of a URL ("http://" is assumed when it has no scheme), or null. */
	public static String getHost(String url) {
		if (url == null) {
			return null;
		}
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		try {
			return new URI(url.trim()).getHost();
		} catch (Exception e) {
			return null;
		}
	}
}
