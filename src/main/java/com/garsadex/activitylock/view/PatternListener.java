/*
 * Drives two-step pattern setup on a lock page through the stage field it shares with
 * LockPageHandler and ResetClickListener. In stage 0 an accepted pattern is serialized into
 * firstPattern, and input is disabled before startRetryDelay runs. In stage 1 the new pattern must
 * serialize to the same string: a match is reported to patternCallback, and a mismatch shows an
 * error and reveals the reset button. Patterns with fewer than four entries are rejected in either
 * stage without changing the stage.
 */
package com.garsadex.activitylock.view;

import android.graphics.Color;
import android.view.View;

import com.garsadex.ssl.vpn.common.AppLogger;
import com.garsadex.ssl.vpn.common.ColorRes;
import com.garsadex.ssl.vpn.common.ErrorStrings;

import java.util.List;

class PatternListener implements OnPatternListener {
	private final LockPageView lockView;

	PatternListener(LockPageView lockView) {
		this.lockView = lockView;
	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternComplete(List pattern) {
		// Checked before the stage, so a three-entry pattern drawn in stage 1 is rejected as too
		// short and is never compared.
		if (pattern.size() < 4) {
			lockView.messageView.setText(ErrorStrings.messages.patternTooShort);
			lockView.messageView.setTextColor(ColorRes.ERROR);
			lockView.patternView.setDisplayMode(DisplayMode.Wrong);
		} else if (lockView.stage == 0) {
			lockView.firstPattern = PatternUtils.serialize(pattern);
			lockView.patternView.setDisplayMode(DisplayMode.Correct);
			// Input stays off until something re-enables it; LockPageHandler's message is one such
			// place, and it also sets stage 1.
			lockView.patternView.setEnabled(false);
			lockView.startRetryDelay();
		} else {
			String secondPattern = PatternUtils.serialize(pattern);
			// A mismatch leaves stage at 1, so the user can draw again against the same first
			// pattern or use the reset button to start over.
			if (! lockView.firstPattern.equals(secondPattern)) {
				lockView.messageView.setText(ErrorStrings.messages.patternMismatch);
				lockView.messageView.setTextColor(ColorRes.ERROR);
				lockView.patternView.setDisplayMode(DisplayMode.Wrong);
				lockView.resetButton.setVisibility(View.VISIBLE);
				AppLogger.logEvent(6916, "pattern mismatch");
			} else {
				lockView.messageView.setText(ErrorStrings.messages.patternRecorded);
				lockView.messageView.setTextColor(Color.WHITE);
				lockView.patternView.setDisplayMode(DisplayMode.Correct);
				AppLogger.logEvent(6915, "pattern recored");
				// The callback gets the stored first pattern, which equals the second here, and it
				// is skipped when no callback is registered.
				if (lockView.patternCallback != null)
					lockView.patternCallback.onPatternSet(lockView.firstPattern);
			}
		}
	}

	@Override
	public void onPatternReset() {
		// Only the colour is restored; the message text stays until the next outcome changes it.
		lockView.messageView.setTextColor(Color.WHITE);
	}

	@Override
	public void onPatternProgress(List pattern) {

	}
}
