/*
 * Base screen for the VPN login screens. On creation it takes the shared AuthManager and its VPN
 * client, acquires the manager and registers with ActivityLockManager, and onDestroy undoes both.
 * It holds at most one progress dialog and one alert dialog, and its helpers replace or dismiss
 * them. Alerts are built from a numeric type that picks their button labels. Subclasses call
 * applyTheme and ScreenConfig themselves, and a configuration change reapplies ScreenConfig here.
 */
package com.garsadex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.garsadex.activity.view.ScreenConfig;
import com.garsadex.activitylock.ActivityLockManager;
import com.garsadex.auth.AuthManager;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.common.AppLogger;
import com.garsadex.ssl.vpn.common.strings.Messages;

public class BaseAuthActivity extends Activity {

	/**
	 * Filled in onCreate from the AuthManager singleton, so subclasses may read these only after
	 * calling super.onCreate.
	 */
	public VpnClient vpnManager = null;
	public AuthManager authManager;
	protected ActivityLockManager activityLockManager = null;
	private Dialog progressDialog = null;
	private Dialog alertDialog = null;

	/**
	 * Maps a server reply to a code by substring, and the first match wins: 4 when it names the
	 * /por/perinfo.csp page, 1 for the brute-force notice, 2 for a code that is incorrect or has
	 * expired, and 0 otherwise. A reply that holds both the page path and the brute-force text
	 * gives 4. The result must not be null.
	 */
	protected int classifyError(String result) {
		if (result.contains("/por/perinfo.csp")) {
			return 4;
		}
		if (result.contains("ip地址尝试暴破登录，启用图形校验码")
				|| result.contains("brute-force")) {
			return 1;
		}

		if (result.contains("校验码错误或校验码已过期")
				|| result.contains("incorrect or has expired")) {
			return 2;
		}

		return 0;
	}

	public void dismissProgress() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so isDialogShowing and the next
		// showProgress never see a stale dialog.
		progressDialog = null;
	}

	/**
	 * Types outside 0 to 9 show nothing. The type indexes both label tables. Types 0 to 2 get only
	 * a negative button, 3 to 8 get both buttons, and 9 gets only a positive one because its
	 * negative label is null. For example, type 7 shows backText and okText. The callback and type
	 * reach only the cancel and confirm listeners.
	 */
	protected void showAlert(int type, String title, String msg, LoginCallback callback) {
		if (0 > type || 9 < type)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(false);
		String[] negBtns = { Messages.okText, Messages.cancelText,
				Messages.continueText, Messages.exitText, Messages.cancelText,
				Messages.exitText, Messages.cancelText, Messages.backText,
				Messages.backText, null };
		String[] posBtns = { null, null,
				null, Messages.okText,
				Messages.okText, Messages.retryText,
				Messages.retryText, Messages.okText,
				Messages.continueText, Messages.continueText };
		if (negBtns[type] != null)
			builder.setNegativeButton(negBtns[type], new AlertNegativeListener(this));
		builder.setOnCancelListener(new AlertCancelListener(this, callback, type));
		builder.setOnKeyListener(new AlertKeyListener(this));
		if (type >= 3)
			builder.setPositiveButton(posBtns[type], new AlertConfirmListener(this,
					callback, type));
		// Kept so that dismissAlert and isDialogShowing can reach it later.
		this.alertDialog = builder.show();
	}

	protected void showProgress(String title, String msg) {
		// Only one progress dialog is kept: a showing one is dismissed before the new one replaces
		// it.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		progressDialog = ProgressDialog.show(BaseAuthActivity.this, title, msg);
	}

	/**
	 * Shows a type 7 alert (backText and okText), and PasswordErrorCallback receives the password
	 * that was rejected.
	 */
	protected void showPasswordError(String userPass) {
		AppLogger.logEvent(6912,
				"password is illegal");
		showAlert(7, Messages.passwordErrorTitle, Messages.passwordIllegalText,
				new PasswordErrorCallback(this, userPass));
	}

	/**
	 * && binds tighter than ||, so each null check guards its own isShowing call; true if either
	 * dialog is on screen.
	 */
	protected boolean isDialogShowing() {
		return progressDialog != null && progressDialog.isShowing()
				|| alertDialog != null && alertDialog.isShowing();
	}

	protected void dismissAlert() {
		if (null != alertDialog && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		authManager = AuthManager.getInstance();
		vpnManager = authManager.getVpnClient();
		// This acquire is paired with the release in onDestroy, once for each screen instance.
		authManager.acquire();
		activityLockManager = ActivityLockManager.getInstance();
        activityLockManager.addActivity(this);
	}

	protected void applyTheme() {
		// Subclasses call this after super.onCreate but before setContentView, since a theme must
		// be set before views are inflated.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light);
		} else {
			setTheme(android.R.style.Theme_Light);
		}
	}

	@Override
	protected void onDestroy() {
		authManager.release();
		activityLockManager.removeActivity(this);
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Unregisters as soon as the screen is finishing, so the lock manager stops tracking it
		// before onDestroy runs; onDestroy removes it again.
		dismissProgress();
		activityLockManager.removeActivity(this);
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.debug("EasyApp.BaseAuthActivity", "onConfigurationChanged");
		// Reapplied on each rotation or other configuration change before the framework handles
		// it.
		ScreenConfig.apply(this);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When an existing instance is reordered to the front, its whole task is brought forward too.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
		}
	}
}
