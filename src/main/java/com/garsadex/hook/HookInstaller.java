/*
 * Replaces objects inside the Android framework by reflection. Each method reads the current
 * object, asks the caller's factory or wrapper for a replacement built around it, and writes the
 * replacement back. Calls to the replaced object then pass through the handler the factory made,
 * which was given the original to forward to. Every Throwable is caught, linkage errors from
 * classes or fields absent on a given Android release included, and rethrown as HookException, so
 * callers decide whether a failed hook matters.
 */
package com.garsadex.hook;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;

import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.classloaderhook.ReflectionHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Puts proxies in place of framework internals: the activity manager, the main thread's handler
 * callback and the clipboard service. Any failure is reported as HookException.
 */
public class HookInstaller {

	/** Returns the proxy now installed as the activity manager. */
	public static Object hookActivityManager(InvocationHandlerFactory factory) throws HookException {
		try {
			Class<?> iam = Class.forName("android.app.IActivityManager");
			Object singleton = ReflectionHelper.getField(Class.forName("android.app.ActivityManager"),
					"IActivityManagerSingleton").get(null);
			Class<?> singletonClass = Class.forName("android.util.Singleton");
			// Singleton.get returns the current service object, which the handler receives as orig
			// before mInstance is overwritten.
			Object orig = singletonClass.getMethod("get").invoke(singleton);
			// The proxy uses the interface's own class loader and implements only
			// IActivityManager.
			Object proxy = Proxy.newProxyInstance(iam.getClassLoader(), new Class<?>[] { iam },
					factory.createHandler(orig));
			ReflectionHelper.getField(singletonClass, "mInstance").set(singleton, proxy);
			return proxy;
		} catch (Throwable e) {
			throw new HookException("hook activity manager failed", e);
		}
	}

	/** Returns the callback now installed on the main thread's handler. */
	public static Handler.Callback hookActivityThreadHandler(HandlerCallbackWrapper wrapper) throws HookException {
		try {
			Class<?> threadClass = Class.forName("android.app.ActivityThread");
			Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
			// mH is read from the current ActivityThread; mCallback is declared on Handler, so the
			// field is looked up there.
			Handler h = (Handler) ReflectionHelper.getField(threadClass, "mH").get(thread);
			Field callbackField = ReflectionHelper.getField(Handler.class, "mCallback");
			// The existing callback, which may be null, is passed in so the wrapper can chain to
			// it.
			Handler.Callback callback = wrapper.wrapCallback((Handler.Callback) callbackField.get(h));
			callbackField.set(h, callback);
			return callback;
		} catch (Throwable e) {
			throw new HookException("hook ActivityThread handler failed", e);
		}
	}

	/** Returns the proxy now installed as the app's clipboard service. */
	public static Object hookClipboard(InvocationHandlerFactory factory) throws HookException {
		try {
			// Reaches the clipboard through HookedApplication, so its instance must already be
			// set.
			ClipboardManager cm = (ClipboardManager) HookedApplication.getInstance()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			Field serviceField = ReflectionHelper.getField(ClipboardManager.class, "mService");
			Object orig = serviceField.get(cm);
			Class<?> iClipboard = Class.forName("android.content.IClipboard");
			Object proxy = Proxy.newProxyInstance(iClipboard.getClassLoader(), new Class<?>[] { iClipboard },
					factory.createHandler(orig));
			serviceField.set(cm, proxy);
			return proxy;
		} catch (Throwable e) {
			throw new HookException("hook clipboard failed", e);
		}
	}
}
