/*
 * One object given to LockPageView for every callback it offers; it holds no state and only
 * forwards to its LockActivity.
 */
package com.garsadex.activitylock;

import com.garsadex.activitylock.view.CancelCallback;
import com.garsadex.activitylock.view.ConfirmCallback;
import com.garsadex.activitylock.view.LockPageView;
import com.garsadex.activitylock.view.OnPatternListener;
import com.garsadex.activitylock.view.PatternUtils;

import java.util.List;

/**
 * The lock page's callbacks to its activity: the recorded pattern and confirm when recording, the
 * drawings when unlocking, cancel in both.
 */
class LockPageListener implements LockPageView.PatternCallback, ConfirmCallback, CancelCallback, OnPatternListener {
	private final LockActivity activity;

	LockPageListener(LockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPatternSet(String pattern) {
		activity.onPatternRecorded(pattern);
	}

	@Override
	public void onConfirm() {
		activity.onConfirm();
	}

	@Override
	public void onCancel() {
		// Cancel takes the same path as too many failures, so its outcome depends on the
		// activity's mode.
		activity.refuse();
	}

	@Override
	public void onPatternStart() {
		activity.onPatternStarted();
	}

	@Override
	public void onPatternComplete(List pattern) {
		// The drawn cells become a string through PatternUtils.serialize, and checkPattern
		// compares that string with the stored one.
		activity.checkPattern(PatternUtils.serialize(pattern));
	}

	/**
	 * Reset and progress need no action here.
	 */
	@Override
	public void onPatternReset() {
	}

	@Override
	public void onPatternProgress(List pattern) {
	}
}
