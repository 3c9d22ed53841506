/*
 * Routes this process's clipboard calls through proxies by replacing service objects reached by
 * reflection. hookClipboard probes which extension classes exist and always installs the generic
 * SecureClipboardHandler hook through HookInstaller. When an extension is found, it also swaps
 * that extension's service for a FeatureStubHandler or DataStubHandler proxy. The probe never
 * throws, and any exception from installing a hook is logged and reported as false.
 */
package com.garsadex.sec.clipboard;

import android.content.ClipboardManager;
import android.content.Context;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.hook.HookException;
import com.garsadex.hook.HookInstaller;
import com.garsadex.sec.proxy.DataStubHandler;
import com.garsadex.sec.proxy.FeatureStubHandler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ClipboardHook {

	// 1: ClipboardExManager present, 2: ClipServiceManagerExtra present, 0: neither
	private static int detectHookSolution() {
		// Each member is looked up before any is used, so solution 1 needs all four lookups to
		// succeed; one missing member moves on to the second class, and if that check fails too
		// the result is 0.
		int solution = 0;
		Class<?> serviceExManagerClass;
		try {
			ClipboardManager.class.getDeclaredMethod("getServiceEx",
					noArgTypes);
			ClipboardManager.class.getDeclaredField("sServiceEx");
			serviceExManagerClass = Class
					.forName("android.sec.clipboard.ClipboardExManager");
			serviceExManagerClass.getDeclaredMethod("getService",
					noArgTypes);
			serviceExManagerClass.getDeclaredField("sService");
			solution = 1;
		} catch (Exception e) {
			try {
				serviceExManagerClass = Class
						.forName("miui.content.ClipServiceManagerExtra");
				serviceExManagerClass.getDeclaredMethod("getInstance",
						noArgTypes);
				serviceExManagerClass.getDeclaredField("mService");
				solution = 2;
			} catch (Exception e1) {
				solution = 0;
			}
		}
		return solution;
	}

	/**
	 * Returns false when any hook throws, but nothing here undoes a generic hook that was already
	 * installed before an extension hook failed.
	 */
	public static boolean hookClipboard(Context context, int flags) {
		try {
			int solution = detectHookSolution();
			Log.info("SystemClipboardHook", "hook solution: " + solution);
			switch (solution) {
				case 0:
					hookWithFactory(context, flags);
					break;
				case 1:
					hookWithFactory(context, flags);
					hookClipboardManagerEx();
					break;
				case 2:
					hookWithFactory(context, flags);
					hookMiuiClipService();
					break;
				default:
					break;
			}
			Log.info("SystemClipboardHook", "Hook Clipboard Done.");
			return true;
		} catch (Exception e) {
			Log.error("SystemClipboardHook", "Hook Clipboard Failed.", e);
			return false;
		}
	}

	/**
	 * Shared empty parameter list for reflective lookups of no-argument methods.
	 */
	private static final Class[] noArgTypes = new Class[0];

	/**
	 * Both the sServiceEx and sService static fields end up pointing at one proxy around the
	 * extension service from getServiceEx, so calls through either class reach the same
	 * FeatureStubHandler. The result of ClipboardExManager.getService is discarded, and its field
	 * is overwritten only after that call.
	 */
	private static void hookClipboardManagerEx()
			throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException,
			NoSuchMethodException, InvocationTargetException {
		Method getServiceEx = ClipboardManager.class.getDeclaredMethod
				("getServiceEx", noArgTypes);
		getServiceEx.setAccessible(true);
		// Static method, so the receiver is null; the result is the service that the proxy wraps.
		Object serviceEx = getServiceEx.invoke(null);

		FeatureStubHandler hookHandler = new FeatureStubHandler(serviceEx);
		Class<?>[] interfaces = new Class<?>[]{
				Class.forName("android.sec.clipboard.IClipboardService")
		};
		Object hookObj = Proxy.newProxyInstance(interfaces[0].getClassLoader(),
				interfaces, hookHandler);

		Field sServiceExField = ClipboardManager.class.getDeclaredField("sServiceEx");
		sServiceExField.setAccessible(true);
		sServiceExField.set(null, hookObj);

		Class<?> clipboardManagerExClass = Class.forName("android.sec.clipboard.ClipboardExManager");
		Method getService = clipboardManagerExClass.getDeclaredMethod("getService", noArgTypes);
		getService.setAccessible(true);
		getService.invoke(null);

		Field sServiceField = clipboardManagerExClass.getDeclaredField("sService");
		sServiceField.setAccessible(true);
		sServiceField.set(null, hookObj);

	}

	private static void hookWithFactory(Context context, int flags) throws HookException {
		HookInstaller.hookClipboard(new ClipboardHandlerFactory(context, flags));
	}

	/**
	 * Unlike hookClipboardManagerEx, the service here is an instance field of the
	 * ClipServiceManagerExtra singleton. The singleton is fetched first, and its mService is read,
	 * wrapped in a DataStubHandler proxy and written back.
	 */
	private static void hookMiuiClipService() throws ClassNotFoundException, IllegalAccessException,
			NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
		Class<?> clipServiceManagerExClass = Class.forName("miui.content.ClipServiceManagerExtra");

		Method getInstance = clipServiceManagerExClass.getDeclaredMethod("getInstance",
				noArgTypes);
		getInstance.setAccessible(true);
		Object clipServiceManagerExObj = getInstance.invoke(null);

		Field mServiceField = clipServiceManagerExClass.getDeclaredField("mService");
		mServiceField.setAccessible(true);
		Object mService = mServiceField.get(clipServiceManagerExObj);

		DataStubHandler hookHandler = new DataStubHandler(mService);

		Class<?>[] interfaces = new Class<?>[]{
				Class.forName("miui.content.IClipServiceExtra")
		};

		Object hookObj = Proxy.newProxyInstance(interfaces[0].getClassLoader(),
				interfaces, hookHandler);

		mServiceField.set(clipServiceManagerExObj, hookObj);

	}





}
