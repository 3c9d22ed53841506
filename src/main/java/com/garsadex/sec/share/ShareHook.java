/*
 * Installs the share interception: installHook hands a ShareHook to
 * HookInstaller.hookActivityManager, and createHandler wraps the object it is given in a
 * ShareHandler bound to the same context.
 */
package com.garsadex.sec.share;

import android.content.Context;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.hook.HookException;
import com.garsadex.hook.HookInstaller;
import com.garsadex.hook.InvocationHandlerFactory;

import java.lang.reflect.InvocationHandler;

/**
 * Puts ShareHandler in front of the activity manager, so every share the app starts goes through
 * ResolverActivity.
 */
public class ShareHook implements InvocationHandlerFactory {

	private final Context context;

	ShareHook(Context context) {
		this.context = context;
	}

	/**
	 * Returns true only when hookActivityManager returned without throwing; a HookException is
	 * logged and gives false.
	 */
	public static boolean installHook(Context context) {
		try {
			HookInstaller.hookActivityManager(new ShareHook(context));
			Log.info("ShareHook", "Hook share done");
			return true;
		} catch (HookException e) {
			Log.error("ShareHook", "Hook share failed", e);
			return false;
		}
	}

	@Override
	public InvocationHandler createHandler(Object orig) {
		return new ShareHandler(context, orig);
	}
}
