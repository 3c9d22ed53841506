/*
 * Declares a VPN client's life cycle (init with a callback, connect, disconnect, refresh,
 * release), its status, error, traffic and timing queries, login parameter and authentication
 * calls, and SMS-login controls. Only signatures are fixed here, with no call order or behaviour.
 */
package com.garsadex.ssl.vpn;

import android.content.Context;

public interface VpnClient {

    public void init(Context context, VpnInitCallback callback);

    public void setListener(VpnEvent listener);

    public void setDelegateExt(VpnDelegate delegate);

    public void setServer(String server);

    public void connect();

    public void disconnect();

    public void release();

    public void refresh();

    public int getStatus();

    public int getPassedAuthType();

    public boolean isConnected();

    public int getErrorCode();

    public String getChallengeMsg();

    public boolean getSmsIsStillValid();

    public long getTrafficBytes();

    public long getConnectTime();

    public String getServerAddress();

    public boolean setLoginParam(String key, String value);

    public boolean vpnInit(long ip, int port);

    public int vpnGetRndCode();

    public int vpnQueryStatus();

    public String vpnGeterr();

    public boolean vpnLogin(int authType);

    public boolean vpnLogout();

    public boolean vpnReset();

    public void clearLoginInfo();

    public int getMamStatus();

    public String getSmsPhoneNumber();

    public int getSmsRegetTimeout();

    public boolean cancelSmsLogin();

    public void confirmLogin();
}
