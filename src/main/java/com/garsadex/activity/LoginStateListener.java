/*
 * Login callback for EasyappUtil. Results 5 and 6 continue the login: when no VPN address is known
 * yet, a line is chosen first; otherwise login runs with the current auth type behind a progress
 * dialog. Errors 1, 4 and 6 restart the auth flow setup.
 */
package com.garsadex.activity;

import com.garsadex.ssl.vpn.common.strings.Messages;

class LoginStateListener implements LoginCallback {

    final EasyappUtil util;

    LoginStateListener(EasyappUtil util) {
        this.util = util;
    }

    @Override
    public void onLoginResult(int loginType) {
        if (loginType == 5 || loginType == 6) {

            if (util.vpnAddress == null) {
                util.selectLine(util.loginConfig.vpnLine);
            } else {
                util.showProgress(Messages.loginProgressTitle, Messages.loginProgressText);
                util.doVpnLogin(util.currentAuthType);
            }

        }
    }

    @Override
    public void onLoginError(int errorType) {
        if (errorType == 1 || errorType == 4 || errorType == 6) {
            util.setupAuthFlow();
        }
    }
}
