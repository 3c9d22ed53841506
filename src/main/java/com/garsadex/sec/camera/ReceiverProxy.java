/*
 * Stands in for an app's broadcast receiver binder. It hands each download-complete intent to the
 * manager first and then forwards every delivery unchanged to the original receiver, so the app's
 * own handling runs after the file path is redirected.
 */
package com.garsadex.sec.camera;

import android.content.IIntentReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.garsadex.bugreport.logger.Log;

class ReceiverProxy extends IIntentReceiver.Stub {

    final ActivityManagerProxy owner;
    private IIntentReceiver.Stub original;

    public ReceiverProxy(ActivityManagerProxy m, IIntentReceiver.Stub o) {

        owner = m;
        original = o;
    }

    @Override
    public void performReceive(Intent intent, int resultCode, String data,
                               Bundle extras, boolean ordered, boolean sticky, int sendingUser)
            throws RemoteException {

        String action = intent.getAction();
        Log.info("CameraRestrictionManager",
                "Receiver action is " + intent.getAction());

        if (action.equals("android.intent.action.DOWNLOAD_COMPLETE"))
            owner.owner.handleDownloadComplete(intent);

        original.performReceive(intent, resultCode, data, extras, ordered, sticky, sendingUser);
    }
}
