/*
 * Login button handler that fires the external login action through WorkConfig.startLoginActivity
 * and leaves the dialog open.
 */
package com.garsadex.work;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
	final WorkLoginActivity activity;

	LoginClickListener(WorkLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    WorkConfig.startLoginActivity(activity);
	}
}
