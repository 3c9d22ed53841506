/*
 * Serves one ValueAnimator as both its update and its end listener, writing each animated value
 * into LockPatternView.hoverFraction and asking for a redraw.
 */
package com.garsadex.activitylock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Drives the hover-out of LockPatternView: each frame shortens the line to the finger, and the
 * end hands over to the callback and the end action.
 */
class HoverAnimationListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
	private final LockPatternView patternView;
	private final AnimationCallback callback;
	private final Runnable endAction;

	HoverAnimationListener(LockPatternView patternView, AnimationCallback callback, Runnable endAction) {
		this.patternView = patternView;
		this.callback = callback;
		this.endAction = endAction;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The cast needs a float-valued animator; any other value type throws ClassCastException.
		patternView.hoverFraction = (Float) animation.getAnimatedValue();
		patternView.invalidate();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// onAnimationEnd also runs after a cancel, so the fraction is reset to 0 and redrawn
		// either way; the callback runs first, then the end action.
		patternView.hoverFraction = 0f;
		patternView.invalidate();
		if (callback != null)
			callback.onAnimationEnd();
		if (endAction != null)
			endAction.run();
	}
}
