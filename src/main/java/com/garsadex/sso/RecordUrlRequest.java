/*
 * Sends the get_record_url request to the configured server with no body. It returns the answer
 * trimmed of surrounding whitespace, or null when no answer comes.
 */
package com.garsadex.sso;

import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;

/**
 * Asks the SSO service, through the VPN session, for the record server's url.
 */
public class RecordUrlRequest {
	public String getUrl() {
		String url = SSLHttpRequest.sendRequest(SsoConfig.get("server"), SsoConfig.get("get_record_url"), null);
		return url != null ? url.trim() : null;
	}
}
