/*
 * Second-step user name and password screen. It registers authListener on creation and removes it
 * on cancel and on destroy. Login first checks for a user name, then either asks RandCodeActivity
 * for a picture code or goes straight to doPassAuth. doPassAuth puts the name, password and code
 * into the VPN client and starts vpnLogin(1) behind a progress dialog, and the outcome returns
 * through authListener. A connected VPN closes the screen on resume.
 */
package com.garsadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garsadex.activity.event.PassAuthEventListener;
import com.garsadex.activity.view.NextPassAuthView;
import com.garsadex.activity.view.ScreenConfig;
import com.garsadex.auth.AuthListener;
import com.garsadex.ssl.vpn.common.strings.Messages;

public class NextPassAuthActivity extends BaseAuthActivity implements PassAuthEventListener {
	private NextPassAuthView passAuthView = null;
	private String userName = null;
	private String password = null;
	/**
	 * When true, each login first gets a code from RandCodeActivity under request code 2.
	 */
	boolean needRandCode = false;
	/**
	 * Starts empty and keeps the last code entered, which is sent with every later try.
	 */
	private String randCodeValue = "";

	private final AuthListener authListener = new NextAuthResultListener(this);

	private void doPassAuth() {
		showProgress(Messages.loginProgressTitle, Messages.loginProgressText);
		vpnManager.setLoginParam(
				"GarsadexSdk.AutoLogin.Off.Key", "false");
		vpnManager.setLoginParam(
				"NamePasswordAuth.name", userName);
		vpnManager.setLoginParam(
				"NamePasswordAuth.password", password);
		vpnManager.setLoginParam(
				"NamePasswordAuth.svpn_rand_code",
				randCodeValue);
		vpnManager.vpnLogin(1);
	}

	@Override
	public void onLogin(String userName, String password) {
		// An empty name only shows a toast; an empty password is still sent.
		if (userName == null || userName.length() == 0) {
			Toast.makeText(this, Messages.emptyUserNameText,
					Toast.LENGTH_SHORT).show();
		} else {
			// Kept so that onActivityResult can log in once the code comes back.
			this.userName = userName;
			this.password = password;
			if (this.needRandCode) {
				Intent intent = new Intent(this, RandCodeActivity.class);
				startActivityForResult(intent, 2);
			} else {
				doPassAuth();
			}
		}
	}

	@Override
	public void onCancel() {
		authManager.removeAuthListener(authListener);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled code screen starts no login, and the user stays on this screen.
		if (resultCode == RESULT_OK && requestCode == 2) {
			Bundle bundle = data.getExtras();
			randCodeValue = bundle.getString("randcode");
			doPassAuth();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through onCancel, so the listener is removed as well.
		onCancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTheme();
		ScreenConfig.apply(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		passAuthView = new NextPassAuthView(this);
		passAuthView.setEventListener(this);
		setContentView(passAuthView);

		// Keeps the soft keyboard visible so the fields can be typed into at once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		authManager.addAuthListener(authListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (vpnManager.isConnected()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// however the screen closed, it hears no more auth results
		authManager.removeAuthListener(authListener);
		super.onDestroy();
	}
}
