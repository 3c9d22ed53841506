/*
 * Click handler for the warning page's settings button that starts the login activity with the
 * warning view's context.
 */
package com.garsadex.activitylock.view;

import android.view.View;

import com.garsadex.work.WorkConfig;

class WarnSettingsClickListener implements View.OnClickListener{
	private final PersonalAreaWarnView warnView;

	WarnSettingsClickListener(PersonalAreaWarnView warnView){
		this.warnView = warnView;
	}

	@Override
	public void onClick(View v) {
		WorkConfig.startLoginActivity(warnView.getContext());
	}
}
