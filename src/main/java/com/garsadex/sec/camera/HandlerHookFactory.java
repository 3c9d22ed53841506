/*
 * Wraps the main-thread handler's existing callback during hook installation and stores the
 * wrapper on the owning manager for later enabling.
 */
package com.garsadex.sec.camera;

import android.os.Handler;

import com.garsadex.hook.HandlerCallbackWrapper;

class HandlerHookFactory implements HandlerCallbackWrapper {

    final CameraRestrictionManager owner;

    HandlerHookFactory(CameraRestrictionManager m) {

        owner = m;
    }

    @Override
    public Handler.Callback wrapCallback(Handler.Callback orig) {
        owner.handlerHook = new HandlerCallbackProxy(owner, orig);
        return owner.handlerHook;
    }
}
