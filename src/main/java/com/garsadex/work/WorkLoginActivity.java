/*
 * Shows a non-cancelable relogin dialog and, if the VPN is connected, logs out first while
 * AuthStateListener waits for the logout callback. checkRelogin finishes the activity once
 * WorkConfig reports a new provider session. Before finishing, it can start EasyappUtil with the
 * show reason taken from the launching intent. It runs from onResume, from the logout callback and
 * from LoginStateReceiver, and does nothing while loggingOut is set.
 */
package com.garsadex.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.garsadex.activity.BaseAuthActivity;
import com.garsadex.activity.EasyappUtil;
import com.garsadex.activitylock.ActivityLockManager;
import com.garsadex.auth.AuthListener;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;
import com.garsadex.sso.DialogThemeWrapper;

public class WorkLoginActivity extends BaseAuthActivity
{
	private boolean startEasyApp = false;
	private int showReason;
	/**
	 * True from a successful vpnLogout call until AuthStateListener.onLogout; checkRelogin does
	 * nothing while it is set.
	 */
	boolean loggingOut = false;
	private AlertDialog loginDialog = null;
	private final AuthListener authListener = new AuthStateListener(this);

	private void showLoginDialog() {
		final Context dialogContext = new DialogThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
		final DialogInterface.OnClickListener dismissListener = new DismissListener(this);
		
		loginDialog = new AlertDialog.Builder(dialogContext)
		.setTitle(Messages.reloginTitle)
		.setMessage(Messages.reloginMessage)
		.setNegativeButton(Messages.exit, dismissListener)
		.setPositiveButton(Messages.login, dismissListener)
		.setCancelable(false).create();
		
		loginDialog.show();
		
		// Button listeners are replaced after show because the buttons exist only then; replacing
		// them also stops the dialog from dismissing itself on a click.
		final Button exitBtn = loginDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		exitBtn.setOnClickListener(new ExitClickListener(this));
		
		final Button loginBtn = loginDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		loginBtn.setOnClickListener(new LoginClickListener(this));
	}
	
	private void dismissLoginDialog() {
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
	}
	
	final void logoutAndExit() {
		ActivityLockManager.getInstance().finishAllActivities();
		System.exit(1);
	}
	
    public void checkRelogin() {
    	if (!loggingOut && workConfig.needRelogin()) {
    		if (startEasyApp) {
    			final Intent intent = new Intent(this, EasyappUtil.class);
    			intent.putExtra("EasyApp.ShowMeReason", showReason);
    			// FLAG_ACTIVITY_FORWARD_RESULT passes any result expected from this activity's
    			// caller on to EasyappUtil, since this activity finishes right after.
    			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    			startActivity(intent);
    		}
    		finish();
    	}
    }
	
	private WorkConfig workConfig;
	
	@Override
	public void onBackPressed() {
		// 不允许用户取消登录对话框
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ErrorStrings.ensureInitialized();
		
		showLoginDialog();
		// checkRelogin needs workConfig; it is set here, before onResume makes the first call.
		workConfig = WorkConfig.getInstance();
		workConfig.registerReceiver();
		
		final Intent intent = getIntent();
		startEasyApp = intent.getBooleanExtra("extra_start_easyapp_if_awork_loggedin",false);
		showReason = intent.getIntExtra("EasyApp.ShowMeReason", 0);
		
		if (vpnManager.isConnected()) {
			// The listener is added before vpnLogout so it is in place if the callback arrives
			// during the call, and it is removed again when the call fails.
			authManager.addAuthListener(authListener);
			if (vpnManager.vpnLogout()) {
				loggingOut = true;
				showProgress(Messages.logoutTitle, Messages.logoutMessage);
			} else {
				Log.debug("WorkLoginActivity", "invoke logout method failed.");
				loggingOut = false;
				vpnManager.vpnReset();
				authManager.removeAuthListener(authListener);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoginDialog();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!loggingOut) {
			checkRelogin();
		}
	}

}
