/*
 * doInBackground posts the URL-encoded twfid as form data and parses the answer with
 * ControlGroup.fromJson. onPostExecute passes whatever that returned to the listener unchanged.
 */
package com.garsadex.sso;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.load.OnLoadListener;
import com.garsadex.ssl.vpn.utils.network.SSLHttpRequest;

import java.net.URLEncoder;

/**
 * Signs the app on to the SSO service (auth_url of the SSO config) of the work app's line with the
 * work app's session, in the background, and hands the SSO control groups it answers (a list as
 * SsoMonitor.setControls takes it), or null when it gives none, to the listener on the main thread.
 */
public class SsoAuthTask extends AsyncTask<Void, Void, Object> {
	private final String corpLine;
	private final String twfId;
	private final OnLoadListener listener;

	public SsoAuthTask(String corpLine, String twfId, OnLoadListener listener) {
		this.corpLine = corpLine;
		this.twfId = twfId;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// With no session id or no auth_url configured, the request is skipped and null is
		// reported.
		if (TextUtils.isEmpty(twfId) || TextUtils.isEmpty(SsoConfig.get("auth_url"))) {
			return null;
		}
		try {
			// URL-encoding keeps characters such as & or = in the id from splitting the form
			// field.
			byte[] data = ("twfid=" + URLEncoder.encode(twfId, "utf-8")).getBytes("utf-8");
			String answer = SSLHttpRequest.sendRequest(corpLine, SsoConfig.get("auth_url"), data);
			return TextUtils.isEmpty(answer) ? null : ControlGroup.fromJson(answer);
		} catch (Exception e) {
			Log.error("SsoAuthTask", "sso auth fail", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		listener.onLoaded(result);
	}
}
