/*
 * Ends the hover-out chain by asking the view to report. The view skips the report if a new
 * drawing is already in progress or no cell was taken.
 */
package com.garsadex.activitylock.view;

/**
 * Reports the drawing once the line to the lifted finger has gone back into the last cell.
 */
class PatternCompleteCallback implements AnimationCallback {
	private final LockPatternView patternView;

	PatternCompleteCallback(LockPatternView patternView) {
		this.patternView = patternView;
	}

	@Override
	public void onAnimationEnd() {
		patternView.notifyPatternComplete();
	}
}
