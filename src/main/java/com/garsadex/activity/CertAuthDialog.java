/*
 * Lists certificate files in a CertManageView, asks for the chosen file's password in a
 * CertPasswordDialog, and checks it with CertUtil before passing it on. The owner must be an
 * Activity for the import, a BaseAuthActivity for the nextAuth login, and an EasyappUtil when
 * focus returns after an import.
 */
package com.garsadex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garsadex.activity.view.CertEventListener;
import com.garsadex.activity.view.CertManageView;
import com.garsadex.auth.AuthManager;
import com.garsadex.ssl.vpn.CertPasswordListener;
import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.common.CertUtil;
import com.garsadex.ssl.vpn.common.strings.Messages;

import java.io.File;

/**
 * CertManageActivity as a dialog, for pads. With a listener the checked certificate and password
 * go to onCertSelected; as the second auth step (nextAuth) it logs in itself and EasyappUtil
 * receives the outcome.
 */
public class CertAuthDialog extends Dialog implements CertEventListener, CertPasswordListener {
	/** The activity that opened the dialog (getContext() is a theme wrapper around it). */
	private final Context owner;
	private final SecondAuthListener listener;
	private final boolean nextAuth;
	private final CertManageView certView;
	/**
	 * Path of the file picked last; onPasswordEntered reads it, so a password always applies to
	 * the most recent selection.
	 */
	private String currPathName = null;
	/**
	 * Set only while ImportCertActivity is open, so other focus changes, such as the password
	 * dialog closing, do not refill the list.
	 */
	private boolean importing = false;

	public CertAuthDialog(Context context, SecondAuthListener listener, boolean nextAuth) {
		super(context);
		this.owner = context;
		this.listener = listener;
		this.nextAuth = nextAuth;
		setTitle(Messages.certManageText);
		certView = new CertManageView(context);
		certView.setCertEventListener(this);
		setContentView(certView);
		fillCertList();
	}

	private void fillCertList() {
		String certDir = CertUtil.getCertDir();
		// With no directory, or when listFiles returns null, the current list stays as it is
		// rather than being cleared.
		if (certDir != null) {
			File[] files = new File(certDir).listFiles(new CertFileFilter(getContext()));
			if (files != null) {
				certView.clear();
				for (int i = 0; i < files.length; i++) {
					certView.addItem(files[i].getName(), files[i]);
				}
				certView.refresh();
			}
		}
	}

	@Override
	public void onCertSelected(String certName, Object object) {
		currPathName = ((File) object).getAbsolutePath();
		new CertPasswordDialog(getContext(), this).show();
	}

	@Override
	public void onCertDeleted(String certName, Object object) {
		if (object != null) {
			((File) object).delete();
		}
	}

	@Override
	public void onPasswordEntered(String password) {
		// A null password is checked as the empty string, for certificates without a password.
		if (password == null) {
			password = "";
		}
		if (!CertUtil.checkPassword(currPathName, password)) {
			Toast.makeText(getContext(), Messages.certPasswordErrorText, Toast.LENGTH_SHORT).show();
			// On a wrong password a toast and a new password dialog appear, so the user can retry
			// without picking the certificate again.
			new CertPasswordDialog(getContext(), this).show();
			return;
		}
		dismiss();
		// The listener takes precedence over nextAuth; with neither, the dialog only closes.
		if (listener != null) {
			listener.onCertSelected(currPathName, password);
		} else if (nextAuth) {
			VpnClient vpnManager = AuthManager.getInstance().getVpnClient();
			// All three parameters are set before showProgress and vpnLogin, so the login uses
			// this certificate and this password.
			vpnManager.setLoginParam("GarsadexSdk.AutoLogin.Off.Key", "false");
			vpnManager.setLoginParam("CertAuth.Certs.P12File", currPathName);
			vpnManager.setLoginParam("CertAuth.Certs.PassWord", password);
			((BaseAuthActivity) owner).showProgress(Messages.loginProgressTitle, Messages.loginProgressText);
			vpnManager.vpnLogin(0);
		}
	}

	/** Cancel in the list or in the password dialog closes the dialog, as in CertManageActivity. */
	@Override
	public void onCancel() {
		dismiss();
	}

	@Override
	public void onImportRequested() {
		importing = true;
		((Activity) owner).startActivityForResult(new Intent(owner, ImportCertActivity.class), 291);
	}

	/**
	 * Focus comes back when the import screen closes: the list is refilled and the auth view
	 * refreshed (CertImportHandler's message 291).
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && importing) {
			importing = false;
			fillCertList();
			new CertImportHandler((EasyappUtil) owner).sendEmptyMessage(291);
		}
	}
}
