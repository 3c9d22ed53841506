/*
 * Forwards any click on the view it is set on to EmptyActivity.startProcessActivity.
 */
package com.garsadex.test;

import android.view.View;

class ProcessButtonListener implements View.OnClickListener {
	final EmptyActivity activity;

	ProcessButtonListener(EmptyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startProcessActivity();
	}
}
