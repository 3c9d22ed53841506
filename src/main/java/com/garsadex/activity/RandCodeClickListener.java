/*
 * The request goes through RandCodeActivity's static vpnClient. The clicked view is not checked,
 * so any view this listener is attached to triggers a fetch.
 */
package com.garsadex.activity;

import android.view.View;

/**
 * A click on the code image fetches a new one.
 */
class RandCodeClickListener implements View.OnClickListener {
	final RandCodeActivity activity;

	RandCodeClickListener(RandCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		RandCodeActivity.vpnClient.vpnGetRndCode();
	}
}
