/*
 * Forwards message 42 to EasyappUtil.onVpnEvent, with arg1 as the event; the util is held weakly,
 * and messages that arrive after it is collected are ignored.
 */
package com.garsadex.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class EasyappUtilHandler extends Handler {

    private WeakReference utilRef;

    public EasyappUtilHandler(EasyappUtil util) {
        utilRef = new WeakReference(util);
    }

    @Override
    public void handleMessage(Message msg) {

        EasyappUtil util = (EasyappUtil) utilRef.get();
        if (util == null)
            return;

        if (msg.what == 42) {
            util.onVpnEvent(msg.arg1);
        }
    }
}
