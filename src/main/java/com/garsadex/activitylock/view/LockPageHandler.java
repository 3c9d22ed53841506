/*
 * Handler that acts on one message code to move the lock page into its second drawing stage and
 * ignores every other code. It holds the page only weakly, so a message still queued after the
 * page is collected does nothing.
 */
package com.garsadex.activitylock.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.garsadex.ssl.vpn.common.ErrorStrings;

import java.lang.ref.WeakReference;

class LockPageHandler extends Handler {
	private WeakReference viewRef;

	public LockPageHandler(LockPageView view) {
		viewRef = new WeakReference(view);
	}

	@Override
	public void handleMessage(Message msg) {
		LockPageView view = (LockPageView) viewRef.get();
		// 291: ask the user to draw the pattern a second time
		if (view != null && msg.what == 291) {
			view.patternView.clearPattern();
			view.messageView.setText(ErrorStrings.messages.drawAgain);
			view.messageView.setTextColor(Color.WHITE);
			view.patternView.setEnabled(true);
			// With stage 1, PatternListener compares the next pattern with firstPattern instead of
			// storing a new first pattern.
			view.stage = 1;
		}
	}
}
