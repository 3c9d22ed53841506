/*
 * Forwards a click to the lock page's cancelCallback, read at click time so a callback set after
 * construction is used, and ignores the click when none is set.
 */
package com.garsadex.activitylock.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener{
	private final LockPageView lockView;

	CancelClickListener(LockPageView lockView){
		this.lockView = lockView;
	}

	@Override
	public void onClick(View v) {
		if (lockView.cancelCallback != null)
			lockView.cancelCallback.onCancel();
	}
}
