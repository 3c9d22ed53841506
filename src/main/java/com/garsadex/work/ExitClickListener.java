/*
 * Exit button handler that makes WorkLoginActivity finish all activities and end the process.
 */
package com.garsadex.work;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
	final WorkLoginActivity activity;

	ExitClickListener(WorkLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    activity.logoutAndExit();
	}
}
