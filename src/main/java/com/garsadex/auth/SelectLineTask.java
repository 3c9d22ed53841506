/*
 * Worker-thread job that runs line selection for the configured URL, with AuthorManager as
 * listener, so results reach its onContent or onError.
 */
package com.garsadex.auth;

import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.line.LineSelector;

class SelectLineTask implements Runnable {

	final AuthorManager owner;

	final String url;

	SelectLineTask(AuthorManager manager, String addr) {
		owner = manager;
		url = addr;
	}

	@Override
	public void run() {
		String selectUrl = url;
		if (selectUrl != null) {
			selectUrl = selectUrl.trim();
		}

		// A null or blank URL is reported as error -1, which still schedules the one-minute retry.
		if (TextUtils.isEmpty(selectUrl)) {
			Log.error("AuthorManager", "select url is empty!");
			owner.onError(-1);
		} else {
			LineSelector lineSelector = new LineSelector().createWebAgent();
			// 设置回调，获取结果
			lineSelector.setListener(owner);
			lineSelector.start(selectUrl);
		}
	}

}
