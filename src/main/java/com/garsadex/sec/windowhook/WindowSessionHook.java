/*
 * Replaces the static IWindowSession held for this process with a dynamic proxy that forwards
 * every call to the real session through WindowSessionHandler, so LayoutParams passed in later
 * window calls gain FLAG_SECURE. installHook picks one of three routines by API level. Each
 * routine obtains the real session through the platform getter, builds the proxy around it and
 * writes the proxy into the static sWindowSession field. Exceptions from a routine are logged and
 * reported as false, not thrown.
 */
package com.garsadex.sec.windowhook;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WindowSessionHook {

    /**
     * Returns true once the chosen routine completes, and false after any exception it throws.
     */
    @SuppressWarnings("unused")
    public static boolean installHook(Context context) {
        boolean success = true;
        try {
            // Up to API 16 the session sits in ViewRootImpl; API 17 keeps it in
            // WindowManagerGlobal behind a getter taking a Looper; API 18 and later use the getter
            // without arguments.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                hookViewRootImpl(context);
            } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                hookWindowManagerGlobalWithLooper(context);
            } else {
                hookWindowManagerGlobal();
            }
            Log.i("WindowSessionHook", "Hook WindowSession Done");
            return success;
        } catch (Exception exception) {
            Log.e("WindowSessionHook", "Hook WindowSession Failed", exception);
            return false;
        }
    }

    private static void hookViewRootImpl(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        final Class<?> ViewRootImplClass = Class.forName("android.view.ViewRootImpl");
        // The getter is static, so it is invoked with a null receiver and the main looper as its
        // argument.
        final Method getWindowSessionMethod = ViewRootImplClass.getDeclaredMethod("getWindowSession", Looper.class);
        getWindowSessionMethod.setAccessible(true);
        // The real session has to be obtained before the field is replaced, because the proxy
        // forwards each call to it.
        final Object realSession = getWindowSessionMethod.invoke(null, context.getMainLooper());
        final Field sWindowSessionField = ViewRootImplClass.getDeclaredField("sWindowSession");
        sWindowSessionField.setAccessible(true);

        final Class<?> IWindowSessionClass = Class.forName("android.view.IWindowSession");
        // The proxy is defined in the loader of IWindowSession and implements only that interface,
        // so it can be stored in a field of that type.
        final ClassLoader classLoader = IWindowSessionClass.getClassLoader();
        final Class<?>[] interfaces = { IWindowSessionClass };
        final Object sessionProxy = Proxy.newProxyInstance(classLoader, interfaces, new WindowSessionHandler(realSession));
        // A static field, so null is passed as the instance.
        sWindowSessionField.set(null, sessionProxy);
    }

    private static void hookWindowManagerGlobal() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        final Class<?> WindowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
        // Same steps as hookViewRootImpl, but on WindowManagerGlobal and with a getter that takes
        // no Looper.
        final Method getWindowSessionMethod = WindowManagerGlobalClass.getDeclaredMethod("getWindowSession");
        getWindowSessionMethod.setAccessible(true);
        final Object realSession = getWindowSessionMethod.invoke(null);
        final Field sWindowSessionField = WindowManagerGlobalClass.getDeclaredField("sWindowSession");
        sWindowSessionField.setAccessible(true);

        final Class<?> IWindowSessionClass = Class.forName("android.view.IWindowSession");
        final ClassLoader classLoader = IWindowSessionClass.getClassLoader();
        final Class<?>[] interfaces = { IWindowSessionClass };
        final Object sessionProxy = Proxy.newProxyInstance(classLoader, interfaces, new WindowSessionHandler(realSession));
        sWindowSessionField.set(null, sessionProxy);
    }

    private static void hookWindowManagerGlobalWithLooper(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        final Class<?> WindowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
        // Same steps as hookWindowManagerGlobal, except that the getter is given the main looper.
        final Method getWindowSessionMethod = WindowManagerGlobalClass.getDeclaredMethod("getWindowSession", Looper.class);
        getWindowSessionMethod.setAccessible(true);
        final Object realSession = getWindowSessionMethod.invoke(null, context.getMainLooper());
        final Field sWindowSessionField = WindowManagerGlobalClass.getDeclaredField("sWindowSession");
        sWindowSessionField.setAccessible(true);

        final Class<?> IWindowSessionClass = Class.forName("android.view.IWindowSession");
        final ClassLoader classLoader = IWindowSessionClass.getClassLoader();
        final Class<?>[] interfaces = { IWindowSessionClass };
        final Object sessionProxy = Proxy.newProxyInstance(classLoader, interfaces, new WindowSessionHandler(realSession));
        sWindowSessionField.set(null, sessionProxy);
    }
}
