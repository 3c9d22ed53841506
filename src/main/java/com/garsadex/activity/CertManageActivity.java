/*
 * Lists the certificate files in the certificate folder, lets the user pick one, asks for its
 * password through CertPasswordDialog, and checks it with CertUtil before use. When started with
 * the NextAuth.Cert extra, it logs in itself. It puts the certificate parameters on the VPN
 * client, starts login and hears the outcome through authListener, which is removed on cancel and
 * on destroy. Otherwise it hands the path and password back to the caller as its result. Importing
 * goes through ImportCertActivity, and the imported file is listed and selected on the next
 * resume.
 */
package com.garsadex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.garsadex.activity.view.CertEventListener;
import com.garsadex.activity.view.CertManageView;
import com.garsadex.activity.view.ScreenConfig;
import com.garsadex.auth.AuthListener;
import com.garsadex.ssl.vpn.CertPasswordListener;
import com.garsadex.ssl.vpn.common.CertUtil;
import com.garsadex.ssl.vpn.common.strings.Messages;

import java.io.File;

public class CertManageActivity extends BaseAuthActivity implements CertEventListener,
CertPasswordListener {
	private CertManageView certView = null;
	private String currPathName = null;
	private String certPathName = null;
	/**
	 * Set from the NextAuth.Cert extra in onCreate; it chooses between logging in here and
	 * returning the certificate to the caller.
	 */
	private boolean nextLogin = false;

	private final AuthListener authListener = new CertAuthResultListener(this);

	/**
	 * Outside next-login mode, the path and password go back in the result bundle and the screen
	 * closes. In next-login mode they become login parameters, with the auto-login off key set to
	 * "false", and vpnLogin(0) starts behind a progress dialog while authListener waits for the
	 * outcome.
	 */
	private void doCertLogin(String pathName, String password) {
		if (!this.nextLogin) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("pathname", pathName);
			bundle.putString("password", password);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			vpnManager.setLoginParam(
					"GarsadexSdk.AutoLogin.Off.Key",
					"false");
			vpnManager.setLoginParam(
					"CertAuth.Certs.P12File", pathName);
			vpnManager.setLoginParam(
					"CertAuth.Certs.PassWord", password);
			showProgress(Messages.loginProgressTitle, Messages.loginProgressText);
			vpnManager.vpnLogin(0);
		}
	}
//这个功能在list中加入了证书
	private void fillCertListView(String currCertName) {
		// If there is no folder or listFiles returns null, the list stays as it was. Otherwise the
		// list is rebuilt from the files that CertFileFilter accepts, and the entry whose absolute
		// path equals currCertName is selected; null selects nothing.
		String certDir = CertUtil.getCertDir();
		if (certDir != null) {
			File[] files = new File(certDir).listFiles(new CertFileFilter(this));
			if (files != null) {
				int fileCount = files.length;
				this.certView.clear();
				for (int i = 0; i < fileCount; i++) {
					String fileName = files[i].getName();
					this.certView.addItem(fileName, files[i]);
					if (files[i].getAbsolutePath().equals(currCertName)) {
						// i is the position of the item just added, because clear ran first.
						this.certView.setSelectedItem(i);
					}
				}
				this.certView.refresh();
			}
		}
	}

	@Override
	public void onCertSelected(String certName, Object object) {
		File cert = (File) object;
		currPathName = cert.getAbsolutePath();
		// Each selection opens a fresh password dialog that reports back to onPasswordEntered.
		new CertPasswordDialog(this, this).show();
	}

	@Override
	public void onCertDeleted(String certName, Object object) {
		if (object != null) {
			File cert = (File) object;
			// Only the file on disk is removed here; a null object touches nothing.
			cert.delete();
		}
	}

	@Override
	public void onPasswordEntered(String userPass) {
		// A null password is checked as the empty string.
		if (userPass == null) {
			userPass = "";
		}
		// A wrong password shows a toast and reopens the dialog, so the user can retry until it is
		// right or cancels.
		if (CertUtil.checkPassword(this.currPathName, userPass)) {
			doCertLogin(this.currPathName, userPass);
		} else {
			Toast.makeText(this, Messages.certPasswordErrorText,
					Toast.LENGTH_SHORT).show();
			new CertPasswordDialog(this, this).show();
		}
	}

	@Override
	public void onCancel() {
		// The listener was only added in next-login mode.
		if (this.nextLogin) {
			authManager.removeAuthListener(authListener);
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onImportRequested() {
		Intent intent = new Intent(this, ImportCertActivity.class);
		// Request code 291 is matched in onActivityResult.
		startActivityForResult(intent, 291);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 291 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// Only stored here; onResume, which runs after this result arrives, rebuilds the list
			// and selects the imported file.
			this.certPathName = bundle.getString("pathname");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTheme();
		ScreenConfig.apply(this);
		this.nextLogin = getIntent().getBooleanExtra("NextAuth.Cert", false);
		if (this.nextLogin) {
			authManager.addAuthListener(authListener);
		}
		// requestFeature must come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		certView = new CertManageView(this);
		setContentView(certView);
		certView.setCertEventListener(this);
		// null: nothing is selected at first.
		fillCertListView(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once the VPN is connected this screen has nothing left to do, so it closes.
		if (vpnManager.isConnected()) {
			finish();
		} else if (certPathName != null) {
			fillCertListView(certPathName);
			// Cleared so that later resumes do not rebuild the list again.
			certPathName = null;
		}
	}

	@Override
	protected void onDestroy() {
		// however the screen closed, it hears no more auth results
		if (this.nextLogin) {
			authManager.removeAuthListener(authListener);
		}
		super.onDestroy();
	}
}
