/*
 * Keeps two flags behind the class lock: whether the guard stands and whether the app was hidden.
 * ActivityLockManager calls onAppHidden and onAppShown as its started count reaches 0 and leaves
 * it. onAppShown then uses the login config and the mode to decide whether to start a lock.
 */
package com.garsadex.activitylock;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.config.LoginConfig;
import com.garsadex.config.ConfigManager;
import com.garsadex.work.WorkConfig;

/**
 * The lock guard. It stands (startGuard) while a login or a lock is on the screen, and is
 * dismissed (stopGuard) when the user has passed it. While it is down, the app coming back from
 * the background after the lock timeout shows the lock again: the pattern lock, or in the work
 * modes the work app's lock, which counts the hidden time itself.
 */
public class LockUtil {
	private static boolean guardStarted = false;
	private static boolean hidden = false;

	public static synchronized void startGuard() {
		guardStarted = true;
	}

	public static synchronized void stopGuard() {
		guardStarted = false;
	}

	static synchronized void onAppHidden() {
		hidden = true;
		// In the work modes the work app's hidden time is stamped; otherwise LockTime is reset, so
		// isLockTimeout measures the time spent hidden.
		if (WorkConfig.getInstance().getLoginType() != 0)
			WorkConfig.getInstance().updateLastHiddenTime();
		else
			LockManager.getInstance().resetLockTimer();
	}

	static synchronized void onAppShown(Activity activity) {
		// hidden is cleared on every show, so one return from the background can start at most one
		// lock.
		boolean returned = hidden;
		hidden = false;
		// the SDK's own start, a login or a lock is on the screen already
		if (!returned || guardStarted || HookedApplication.getInstance().isLaunching())
			return;

		LoginConfig config = ConfigManager.getInstance().getLoginConfig();
		WorkConfig work = WorkConfig.getInstance();
		Intent intent;
		if (work.getLoginType() != 0) {
			if (!config.lockEnabled || !work.isHiddenTimeout())
				return;
			intent = new Intent(activity, LockActivityForWork.class);
		} else {
			LockManager lockManager = LockManager.getInstance();
			// The pattern lock needs lockEnabled, authType 2, a stored pattern, and more than
			// LOCK_TIMEOUT since hiding.
			if (!config.lockEnabled || config.authType != 2 || !lockManager.hasLockPassword() || !lockManager.isLockTimeout())
				return;
			intent = new Intent(activity, LockActivity.class);
		}
		Log.info("LockUtil", "app back after the lock timeout, locking");
		intent.putExtra("EasyApp.Lock.AuthType", 0);
		intent.putExtra("EasyApp.Lock.StartupAuth", false);
		// The guard is set before the activity starts, so later shows don't start a second lock
		// before this one is passed.
		guardStarted = true;
		activity.startActivity(intent);
	}
}
