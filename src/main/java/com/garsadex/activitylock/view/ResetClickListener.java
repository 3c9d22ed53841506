/*
 * Click handler that restarts pattern setup. It sets stage back to 0 so the next pattern is stored
 * as a new first pattern, clears the drawing, shows the reset hint in white and hides the clicked
 * view itself.
 */
package com.garsadex.activitylock.view;

import android.graphics.Color;
import android.view.View;

import com.garsadex.ssl.vpn.common.ErrorStrings;

class ResetClickListener implements View.OnClickListener{
	private final LockPageView lockView;

	 ResetClickListener(LockPageView lockView){
		this.lockView = lockView;
	}

	@Override
	public void onClick(View v) {
		// back to drawing the first pattern
		lockView.stage = 0;
		lockView.patternView.clearPattern();
		lockView.messageView.setText(ErrorStrings.messages.resetHint);
		lockView.messageView.setTextColor(Color.WHITE);
		v.setVisibility(View.INVISIBLE);
	}
}
