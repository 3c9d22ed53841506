package com.garsadex.ssl.easyapp;

import android.content.Context;

import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.VpnDelegate;
import com.garsadex.ssl.vpn.VpnEvent;
import com.garsadex.ssl.vpn.VpnInitCallback;

/**
 * STAND-IN for the SSL VPN engine (see README, stubs/).
 */
public class EasyAppClient implements VpnClient {
	private static final EasyAppClient instance = new EasyAppClient();

	public static EasyAppClient getInstance() {
		return instance;
	}

	@Override
	public void init(Context context, VpnInitCallback callback) {
	}

	@Override
	public void setListener(VpnEvent listener) {
	}

	@Override
	public void setDelegateExt(VpnDelegate delegate) {
	}

	@Override
	public void setServer(String server) {
	}

	@Override
	public void connect() {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void release() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public int getRetryCount() {
		return 0;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public int getErrorCode() {
		return 0;
	}

	@Override
	public String getChallengeMsg() {
		return null;
	}

	@Override
	public boolean getSmsIsStillValid() {
		return false;
	}

	@Override
	public long getTrafficBytes() {
		return 0;
	}

	@Override
	public long getConnectTime() {
		return 0;
	}

	@Override
	public String getServerAddress() {
		return null;
	}

	@Override
	public boolean setLoginParam(String key, String value) {
		return false;
	}

	@Override
	public boolean vpnInit(long ip, int port) {
		return false;
	}

	@Override
	public int vpnGetRndCode() {
		return 0;
	}

	@Override
	public int vpnQueryStatus() {
		return 0;
	}

	@Override
	public String vpnGeterr() {
		return null;
	}

	@Override
	public boolean vpnLogin(int authType) {
		return false;
	}

	@Override
	public boolean vpnLogout() {
		return false;
	}

	@Override
	public boolean vpnReset() {
		return false;
	}

	@Override
	public void clearLoginInfo() {
	}

	@Override
	public int getMamStatus() {
		return 0;
	}

	@Override
	public String getSmsPhoneNumber() {
		return null;
	}

	@Override
	public int getSmsRegetTimeout() {
		return 0;
	}

	@Override
	public boolean cancelSmsLogin() {
		return false;
	}

	@Override
	public void confirmLogin() {
	}
}
