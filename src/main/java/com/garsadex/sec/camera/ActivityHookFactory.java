/*
 * Builds the activity-manager invocation handler while the hook is being installed. It stores that
 * handler on the owning manager so the manager can enable it afterwards.
 */
package com.garsadex.sec.camera;

import com.garsadex.hook.InvocationHandlerFactory;

import java.lang.reflect.InvocationHandler;

class ActivityHookFactory implements InvocationHandlerFactory {

    final CameraRestrictionManager owner;

    ActivityHookFactory(CameraRestrictionManager m) {

        owner = m;
    }

    @Override
    public InvocationHandler createHandler(Object orig) {

        owner.activityHook = new ActivityManagerProxy(owner, orig);
        return owner.activityHook;
    }
}
