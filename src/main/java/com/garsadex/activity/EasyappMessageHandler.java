/*
 * Handler for EasyappUtil, held through a weak reference so pending messages do not keep it alive.
 * Message 1 runs the session check and login, message 2 shows the type 1 notice alert, and others
 * go to the base Handler. Messages that arrive after the util is collected are logged and dropped.
 */
package com.garsadex.activity;

import android.os.Handler;
import android.os.Message;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.strings.Messages;

import java.lang.ref.WeakReference;

class EasyappMessageHandler extends Handler {

    private final WeakReference utilRef;

    public EasyappMessageHandler(EasyappUtil util) {
        this.utilRef = new WeakReference(util);
    }

    @Override
    public void handleMessage(Message msg) {

        EasyappUtil util = (EasyappUtil) utilRef.get();

        if (util == null) {
            Log.warn("EasyappUtil", "EasyappUtil has been destructed");
            return;
        }

        switch (msg.what) {
            case 1: {
                util.checkSessionAndLogin();
                break;
            }
            case 2: {
                util.showAlert(1, Messages.noticeTitle, Messages.noticeText);
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }

    }
}
