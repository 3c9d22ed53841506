/*
 * Forwards a click to the lock page's confirmCallback, read at click time so a later-set callback
 * is used, and ignores the click when none is set.
 */
package com.garsadex.activitylock.view;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener{
	private final LockPageView lockView;

	ConfirmClickListener(LockPageView lockView){
		this.lockView = lockView;
	}

	@Override
	public void onClick(View v) {
		if (lockView.confirmCallback != null)
			lockView.confirmCallback.onConfirm();
	}
}
