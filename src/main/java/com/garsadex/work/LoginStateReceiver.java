/*
 * Reacts to the login-state-changed broadcast according to the current top activity. With no
 * activity in front it only logs. An existing WorkLoginActivity rechecks relogin. Any other
 * activity that is not a BaseAuthActivity gets WorkLoginActivity launched over it, so auth screens
 * are left alone.
 */
package com.garsadex.work;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.activity.BaseAuthActivity;
import com.garsadex.activitylock.ActivityLockManager;
import com.garsadex.bugreport.logger.Log;

class LoginStateReceiver extends BroadcastReceiver {
	final WorkConfig workConfig;

	LoginStateReceiver(WorkConfig config) {
		this.workConfig = config;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent != null && "com.garsadex.action.ACTION_WORK_LOGIN_STATE_CHANGED".equals(intent.getAction())) {
			final Activity topActivity = ActivityLockManager.getInstance().getTopActivity();
			Log.debug("WorkConfig", "topActivity = " + topActivity);
			if (topActivity == null) {
				// App isn't in the foreground.
				Log.debug("WorkConfig", "wait until go into foreground, then relogin");
			} else if (topActivity instanceof WorkLoginActivity) {
				final WorkLoginActivity activity = (WorkLoginActivity) topActivity;
				activity.checkRelogin();
			} else if (!(topActivity instanceof BaseAuthActivity)) {
				final Intent i = new Intent(topActivity,
						WorkLoginActivity.class);
				// When the last cached login type was 2 (logged in without L3VPN), the launched
				// activity starts EasyappUtil once relogin is needed.
				i.putExtra(
						"extra_start_easyapp_if_awork_loggedin",
						workConfig.loginType == 2);
				i.putExtra("EasyApp.ShowMeReason", 1);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
				topActivity.startActivity(i);
			}
		}
	}
}
