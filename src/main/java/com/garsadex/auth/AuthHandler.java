/*
 * Runs on the main looper and turns AuthorManager's messages into actions: what 0 carries a timer
 * check result in arg1, and what 1 carries a line selection outcome. A selection result of 0
 * writes the VPN flag, the chosen address and the chosen port into the VPN client as login
 * parameters, then starts periodic checks. A selection result of 1 retries after one minute. Timer
 * results decide whether to show a toast, switch to a one-minute period while the network fails,
 * restore the configured period, or cancel the timer and log out.
 */
package com.garsadex.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.VpnClient;

final class AuthHandler extends Handler {
	final AuthorManager owner;

	public AuthHandler(AuthorManager manager, Looper mainLooper) {
		super(mainLooper);
		owner = manager;
	}

	public void handleSelectLineMessage(int result) {
		switch (result) {
		case 0:
			// 选路成功，设置登录参数并开始定时检测
			VpnClient client = owner.vpnManager.getVpnClient();
			client.setLoginParam("InjectConfig.vpnEnabled",
					String.valueOf(owner.config.vpnEnabled));
			client.setLoginParam("Author.Timer.Select.Addr",
					String.valueOf(owner.selectAddr));
			client.setLoginParam("Author.Timer.Select.Port",
					String.valueOf(owner.selectPort));
			owner.startTimerCheck();
			break;
		case 1:
			// new Handler() binds to the calling thread's looper, so the retry runs on the main
			// thread whenever this is reached through handleMessage.
			new Handler().postDelayed(new RestartSelectLineTask(this),
					1000 * 60);
			break;
		default:
			Log.error("AuthorManager",
					"unkow select line check message");
			break;
		}
	}

	public void handleTimerResult(int result) {
		Log.info("AuthorManager", "timer check ret = " + result);
		String toast = owner.getAuthorMessage(result);

		// Results 1 and -5 neither change the timer nor log out, and -4 keeps checking on a
		// shorter period. Every other value, for example -2 for a rank that is too low, leads to
		// logout.
		boolean bLogoutRedirect = false;

		// 判断服务端认证级别是否正常
		if (result == 1
				|| result == -5) {
		} 
		// 判断是否为网络异常
		else if (result == -4) {
			Log.error("AuthorManager",
					"author timer check have network error");
			// 如果网络出错，将定时器间隔改为60秒间隔
			if (!owner.shortIntervalActive) {
				Log.error("AuthorManager",
						"short timer interval check to 60000");
				owner.timer.schedule(1000 * 60, 1000 * 60);
				owner.shortIntervalActive = true;
			} 
		} 
		// 发生错误，进行注销
		else {
			bLogoutRedirect = true;
		}
		
		// 去除短周期检测，还原周期
		if (owner.shortIntervalActive
				&& result != -4) {
			// Any result other than -4 that arrives while the one-minute period is active puts
			// back checkInterval, for example the default 3,600,000 ms.
			owner.timer
					.schedule(owner.checkInterval, owner.checkInterval);
			owner.shortIntervalActive = false;
		}

		if (!TextUtils.isEmpty(toast)) {
			Toast.makeText(owner.context, toast, Toast.LENGTH_LONG)
					.show();
		}

		if (bLogoutRedirect) {
			// 停止认证定时检测
			owner.timer.cancel();
			// 注销并切换页面
			owner.scheduleLogoutRedirect();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			handleTimerResult(msg.arg1);
			break;
		case 1:
			handleSelectLineMessage(msg.arg1);
			break;
		default:
			Log.error("AuthorManager",
					"unkown msg check message");
			break;
		}
	}
}
