/*
 * Login callback that logs the VPN out on any error; every other callback keeps the adapter's
 * behaviour.
 */
package com.garsadex.activity;

class LogoutStateListener extends LoginCallbackAdapter {

    final EasyappUtil util;

    LogoutStateListener(EasyappUtil util) {
        this.util = util;
    }

    @Override
    public void onLoginError(int errorType) {
        util.vpnManager.vpnLogout();
    }
}
