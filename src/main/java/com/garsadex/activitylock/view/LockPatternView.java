package com.garsadex.activitylock.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class LockPatternView extends View {
	float currentX;
	float currentY;
	final Interpolator interpolator = new LinearInterpolator();

	public LockPatternView(Context context) {
		super(context);
	}

	public void clearPattern() {
	}

	public void setDisplayMode(DisplayMode mode) {
	}

	void startHoverOutAnimation(float x, float y, long duration, Interpolator interpolator, AnimationCallback callback, Runnable endAction) {
	}
}
