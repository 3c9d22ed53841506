/*
 * Runs the SSO record check off the UI thread: fetches a record URL, runs a RecordAction with the
 * token, and on success saves the URL and token in RecordSettings. A progress dialog shows before
 * the work and is dismissed after it, then the owning RecordDialog learns the outcome, with a
 * toast on failure.
 */
package com.garsadex.sso;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.ErrorStrings;

import java.lang.ref.WeakReference;

class CheckRecordTask extends AsyncTask<Void, Integer, Void> {
	/**
	 * Weak, so the task does not keep the dialog alive; once the dialog is collected, no progress
	 * dialog is shown and no result is reported.
	 */
	private WeakReference ownerRef;
	/**
	 * Empty or null means success; it is set in the background and read on the UI thread in
	 * showResult.
	 */
	private String errorMessage;
	private String authToken;
	private ProgressDialog progressDialog;

	public CheckRecordTask(RecordDialog owner, String authToken) {
		this.ownerRef = new WeakReference(owner);
		this.authToken = authToken;
	}

	protected Void runCheck(Void... params) {
		String url;
		try {
			RecordUrlRequest request = new RecordUrlRequest();
			url = request.getUrl();
			if (TextUtils.isEmpty(url)) {
				Log.error(RecordDialog.TAG, "get sso record url fail");
				this.errorMessage = ErrorStrings.Messages.connectServerFailed;
			} else {
				Log.info(RecordDialog.TAG, "record url:" + url);
				RecordAction action = new RecordAction(url, this.authToken);
				// Settings are written only when the action succeeds.
				if (!action.execute())
					this.errorMessage = action.getErrorMessage();
				else {
					RecordSettings.setRecordUrl(url);
					RecordSettings.setAuthToken(this.authToken);
				}
			}
		} catch (Exception e) {
			Log.error(RecordDialog.TAG, "connect server fail", e);
			this.errorMessage = ErrorStrings.Messages.connectServerFailed;
		}
		return null;
	}

	protected void showResult(Void result) {
		// Dismissed before the owner check, so the progress dialog closes even when the owner is
		// gone.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		RecordDialog owner = (RecordDialog) this.ownerRef.get();
		if (owner == null) {
			return;
		}
		if (TextUtils.isEmpty(this.errorMessage)) {
			owner.onRecordFinished(true);
		} else {
			Toast.makeText(owner.context, this.errorMessage, Toast.LENGTH_SHORT).show();
			owner.onRecordFailed();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return runCheck(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		RecordDialog owner = (RecordDialog) this.ownerRef.get();
		if (owner == null) {
			return;
		}
		this.progressDialog = ProgressDialog.show(owner.context, ErrorStrings.Messages.progressTitle,
				ErrorStrings.Messages.progressMessage);
	}
}
