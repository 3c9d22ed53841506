/*
 * Callback interface of the VPN engine: integer codes arrive through onVpnStatus and onVpnResult,
 * and onVpnResult also carries a VpnResult.
 */
package com.garsadex.ssl.vpn;

/**
 * Results of the VPN engine. onVpnResult: 1 init ok, -2 init failed, 2 auth step passed (20 when
 * all passed, otherwise the next auth type), -1 auth failed, 3 logout, 4 auth cancelled.
 * onVpnStatus: SMS events 0 sent, 1 send failed, 2 timed out, 3 server failed, 4 illegal signature.
 */
public interface VpnInitCallback {
	void onVpnStatus(int event);

	void onVpnResult(int result, int nextAuthType, VpnResult vpnResult);

	/**
	 * Immutable holder of a result's message and session, both set once in the constructor.
	 */
	class VpnResult {
		private final String message;
		private final String session;

		public VpnResult(String message, String session) {
			this.message = message;
			this.session = session;
		}

		public String getMessage() {
			return message;
		}

		public String getSession() {
			return session;
		}
	}
}
