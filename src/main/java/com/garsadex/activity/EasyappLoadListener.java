/*
 * Load callback that stores a non-null result as the util's SSO control list, marks injection
 * ready, then asks the util to finish auth if it is ready.
 */
package com.garsadex.activity;

import com.garsadex.load.OnLoadListener;

import java.util.ArrayList;

class EasyappLoadListener implements OnLoadListener {

    final EasyappUtil util;

    EasyappLoadListener(EasyappUtil util) {
        this.util = util;
    }

    @Override
    public void onLoaded(Object result) {
        if(result != null)
            util.ssoControls = (ArrayList) result;

        util.injectReady = true;
        util.finishAuthIfReady();
    }
}
