/*
 * Browses external storage for a certificate file and copies the chosen one into the certificate
 * folder under its own name, returning the destination path in the pathname extra. If a file of
 * that name is already there, it asks first. Overwrite runs copyAndReturn with the remembered
 * source path, while keeping the existing file leaves the browser open. The result is RESULT_OK
 * only when the copy succeeded, which is what CertManageActivity checks before reading the path. A
 * connected VPN closes the screen on resume.
 */
package com.garsadex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import com.garsadex.activity.view.FileBrowserListener;
import com.garsadex.activity.view.FileBrowserView;
import com.garsadex.activity.view.ScreenConfig;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.CertUtil;
import com.garsadex.ssl.vpn.common.strings.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImportCertActivity extends BaseAuthActivity implements FileBrowserListener {
	FileBrowserView fileBrowser;
	private File rootDir;
	private String currPathName = null;

	/**
	 * Copies in 2048-byte blocks. Exceptions are printed and not rethrown; false tells callers
	 * that the copy failed.
	 */
	private boolean copyFile(String src, String dst) {
		InputStream inStr = null;
		OutputStream outStr = null;
		try {
			inStr = new FileInputStream(src);
			outStr = new FileOutputStream(dst);

			int bytesRead = 0;
			byte[] buffer = new byte[2048];
			// The loop ends when read returns -1 at end of file; each write covers only the bytes
			// just read.
			while ((bytesRead = inStr.read(buffer)) > 0) {
				outStr.write(buffer, 0, bytesRead);
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
			return false;
		} finally {
			try {
				if (inStr != null)
					inStr.close();
				if (outStr != null)
					outStr.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Overwrite path: it needs currPathName from onFileSelected and writes over the existing file,
	 * then finishes under the same result rules as a fresh copy.
	 */
	final void copyAndReturn() {
		File currFile = new File(this.currPathName);
		// For example, a source named user.p12 lands at the certificate folder followed by
		// /user.p12, whatever folder it came from.
		String destPathName = CertUtil.getCertDir() + "/"
				+ currFile.getName();
		boolean copied = copyFile(currFile.getAbsolutePath(), destPathName);
		Intent intent = new Intent();
		intent.putExtra("pathname", destPathName);
		// The path is sent even on failure; CertManageActivity reads it only with RESULT_OK.
		setResult(copied ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Built fresh for each name clash; it is not cancelable, so the user must pick overwrite or
	 * keep.
	 */
	private Dialog createAlertDialog() {
		DialogInterface.OnClickListener confirmListener = new ImportConfirmListener(this);
		DialogInterface.OnClickListener cancelListener = new ImportCancelListener(this);
		return new AlertDialog.Builder(this).setTitle(Messages.importTitle)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(Messages.certExistsText)
				.setCancelable(false)
				.setPositiveButton(Messages.overwriteText, confirmListener)
				.setNegativeButton(Messages.keepExistingText, cancelListener).create();
	}

	@Override
	public void onFileSelected(File file) {
		// A null file is only logged, and the screen stays open.
		if (file == null) {
			Log.error("ImportCert","Copy file is Empty!");
		} else {
			String destPathName = CertUtil.getCertDir() + "/"
					+ file.getName();
			File destFile = new File(destPathName);
			if (destFile.exists()) {
				// Remembered for copyAndReturn, which runs if overwrite is chosen.
				this.currPathName = file.getAbsolutePath();
				createAlertDialog().show();
			} else {
				boolean copied = copyFile(file.getAbsolutePath(), destPathName);
				Intent intent = new Intent();
				intent.putExtra("pathname", destPathName);
				setResult(copied ? RESULT_OK : RESULT_CANCELED, intent);
				finish();
			}
		}
	}

	@Override
	public void onBrowserCancel() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTheme();
		ScreenConfig.apply(this);
		// requestFeature must come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The browser starts at the root of external storage.
		rootDir = Environment.getExternalStorageDirectory();
		fileBrowser = new FileBrowserView(this, rootDir);
		fileBrowser.setOnBrowserListener(this);
		setContentView(fileBrowser);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (vpnManager.isConnected()) {
			finish();
		}
	}
}
