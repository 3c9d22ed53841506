/*
 * Handler that refreshes the EasyappUtil auth view when message 291 arrives; the weak reference
 * lets the util be collected, after which such messages do nothing.
 */
package com.garsadex.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class CertImportHandler extends Handler {

    private WeakReference utilRef;

    public CertImportHandler(EasyappUtil util) {
        utilRef = new WeakReference(util);
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 291) {
            EasyappUtil util = (EasyappUtil) utilRef.get();
            if (util != null) {
                util.authView.refresh();
            }
        }
    }
}
