/*
 * Stands in for the process's IWindowSession. Before each call is passed on to the real session,
 * FLAG_SECURE is added to the first WindowManager.LayoutParams argument, if there is one.
 */
package com.garsadex.sec.windowhook;

import android.view.WindowManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class WindowSessionHandler implements InvocationHandler {

    private final Object target;

    public WindowSessionHandler(Object realSession) {
        target = realSession;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Methods without arguments arrive with args null and are passed straight through.
        if(args != null) {
            // 统一处理所有 Window 都不可被截取
            for (final Object arg : args) {
                if(arg == null)
                    continue;

                if(arg instanceof WindowManager.LayoutParams) {
                    final WindowManager.LayoutParams params = (WindowManager.LayoutParams) arg;
                    // The flag is set on the caller's own params object, so the forwarded call
                    // carries it; later LayoutParams arguments stay unchanged.
                    params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
                    break;
                }
            }
        }

        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // the session's own exception, e.g. a RemoteException, reaches the caller as it is
            throw e.getTargetException();
        }
    }

}
