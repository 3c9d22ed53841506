/*
 * Intercepts activity starts made through the activity-manager object it wraps, and turns outgoing
 * shares into a start of ResolverActivity. invoke unwraps a chooser to the share it carries and
 * lets explicit shares to apps carrying the SDK pass. Every other call goes unchanged to target.
 */
package com.garsadex.sec.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garsadex.bugreport.logger.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity-manager handler: a share the app starts (send, send multiple, or a chooser around one)
 * is shown in ResolverActivity instead, with the app as its calling package. A share aimed at an
 * app carrying the SDK, as ResolverActivity starts it, passes on. Every other call is forwarded.
 */
class ShareHandler implements InvocationHandler {

	private final Context context;
	/**
	 * The original activity-manager object; every call that isn't taken over is invoked on it with
	 * the same arguments.
	 */
	private final Object target;

	ShareHandler(Context context, Object target) {
		this.context = context;
		this.target = target;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		String name = method.getName();
		// startActivity and startActivityAsUser take the caller's package at 1 and the intent at 2
		if ((name.equals("startActivity") || name.equals("startActivityAsUser"))
				&& args != null && args.length > 2 && args[2] instanceof Intent) {
			Intent share = (Intent) args[2];
			if (Intent.ACTION_CHOOSER.equals(share.getAction())) {
				// A chooser without an EXTRA_INTENT yields null here, and the whole call is then
				// forwarded unchanged.
				share = share.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			if (share != null && (Intent.ACTION_SEND.equals(share.getAction())
					|| Intent.ACTION_SEND_MULTIPLE.equals(share.getAction()))) {
				ComponentName component = share.getComponent();
				// An implicit share, having no component, always goes to the resolver, and so does
				// an explicit share to an app without the SDK.
				if (component == null
						|| !ResolverActivity.isSdkApp(context.getPackageManager(), component.getPackageName())) {
					Intent chooser = new Intent(context, ResolverActivity.class);
					chooser.putExtra(Intent.EXTRA_INTENT, share);
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// args[1] is the package that started the share; it is stored in the chooser
					// intent so it travels with it to ResolverActivity.
					CallingPackageHelper.setCallingPackage(chooser, (String) args[1]);
					Log.info("ShareHandler", "share goes to the resolver: " + share);
					context.startActivity(chooser);
					// The caller is told the start succeeded although its original intent never
					// reaches the activity manager.
					return 0; // ActivityManager.START_SUCCESS
				}
			}
		}
		return method.invoke(target, args);
	}
}
