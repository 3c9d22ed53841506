/*
 * run, on its own thread, sends code= as form data when a code is given, or no body otherwise, to
 * verify_url. An answer of exactly "1" after trimming counts as verified. It then always posts
 * showResult to the main thread, even after an exception. showResult toasts on failure, and a
 * verified request without a code opens RecordDialog with this task as its ResultListener.
 * onFinished later forwards that dialog's result, so the listener hears exactly one outcome on
 * either path.
 */
package com.garsadex.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.ErrorStrings;
import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;

import java.net.URLEncoder;

/**
 * Asks the SSO service, through the VPN session (the session tells it who asks), to verify: after
 * an SSO login, that the session may record, and then the record code is asked for
 * (RecordDialog); with a code, that code for the session. The listener hears the result on the
 * main thread.
 */
public class SsoVerifyTask extends Thread implements ResultListener {
	private final Context context;
	private final String code;
	private final SsoVerifyListener listener;
	/**
	 * Written by the worker thread and read by showResult after the Handler post.
	 */
	boolean verified = false;

	public SsoVerifyTask(Context context, SsoVerifyListener listener) {
		this(context, null, listener);
	}

	public SsoVerifyTask(Context context, String code, SsoVerifyListener listener) {
		this.context = context;
		this.code = code;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			byte[] data = this.code == null ? null : ("code=" + URLEncoder.encode(this.code, "utf-8")).getBytes("utf-8");
			String answer = SSLHttpRequest.sendRequest(SsoConfig.get("server"), SsoConfig.get("verify_url"), data);
			this.verified = (answer != null) && answer.trim().equals("1");
		} catch (Exception e) {
			Log.error("SsoVerifyTask", "sso verify fail", e);
		}
		// Sits outside the try, so the listener hears a result even after a failure, with verified
		// still false.
		new Handler(Looper.getMainLooper()).post(new SsoVerifyResultTask(this));
	}

	void showResult() {
		if (!this.verified) {
			Toast.makeText(this.context, ErrorStrings.Messages.SSO_VERIFY_FAILED, Toast.LENGTH_SHORT).show();
		} else if (this.code == null) {
			new RecordDialog(this.context, this).showDialog();
			// Returns without notifying; the listener hears the outcome later through onFinished.
			return;
		}
		this.listener.onSsoVerifyResult(this.verified);
	}

	@Override
	public void onFinished(boolean success) {
		this.listener.onSsoVerifyResult(success);
	}
}
