/*
 * Posted by AuthorManager when a check fails. It logs out of the VPN client and then, if
 * ActivityTracker has a front activity, opens EasyappUtil from it with reason 1. Without a front
 * activity the logout still happens, but no screen is shown.
 */
package com.garsadex.auth;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.ActivityTracker;

class EasyappLauncher implements Runnable  {
	final AuthorManager owner;

	EasyappLauncher(AuthorManager manager) {
		owner = manager;
	}

	@Override
	public void run() {
		// 执行注销操作
		AuthManager.getInstance().getVpnClient().vpnLogout();

		// 切换页面
		Activity activity = ActivityTracker.getInstance().getFrontActivity();
		if (activity == null) {
			Log.error("AuthorManager",
					"get front activity is null, can not bring to easyapp util");
		} else {
			Log.info("AuthorManager",
					"get front activity success");
			Intent intent = new Intent(activity, EasyappUtil.class);
			intent.putExtra("EasyApp.ShowMeReason", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_FROM_BACKGROUND);
			activity.startActivity(intent);
		}
	}
}
