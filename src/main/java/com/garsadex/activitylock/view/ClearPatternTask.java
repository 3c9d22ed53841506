/*
 * Runnable that starts the pattern view's hover-out animation from the view's currentX and
 * currentY, read when it runs rather than when it is built, using the view's interpolator, the
 * stored callback and a fixed 192 argument.
 */
package com.garsadex.activitylock.view;

class ClearPatternTask implements Runnable {
	final LockPatternView patternView;
	final AnimationCallback callback;

	ClearPatternTask(LockPatternView patternView, AnimationCallback callback) {
		this.patternView = patternView;
		this.callback = callback;
	}

	@Override
	public void run() {
		patternView.startHoverOutAnimation(patternView.currentX, patternView.currentY, 192L, patternView.interpolator, callback, null);
	}
}
