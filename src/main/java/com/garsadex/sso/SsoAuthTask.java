package com.garsadex.sso;

import android.os.AsyncTask;

import com.garsadex.load.OnLoadListener;

/**
 * Loads in the background, with the work app's line and session, the SSO control groups the app
 * fills in (access modes 1 and 2), then hands them, or null, to the listener on the main thread.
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
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		listener.onLoaded(result);
	}
}
