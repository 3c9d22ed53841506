/*
 * Shows a LockPageView in one of two modes read from the intent: recording a new pattern, or
 * checking a drawn pattern against the stored one while counting failures. One LockPageListener
 * relays all page callbacks to the package-private methods here. The storage steps (prepareUnlock,
 * lockPassword, failedTimes, maxFailedTimes, countFailure, onUnlocked) can be overridden, so
 * LockActivityForWork takes them from the work app while checkPattern and refuse keep the flow.
 */
package com.garsadex.activitylock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.garsadex.activitylock.view.DisplayMode;
import com.garsadex.activitylock.view.LockPageView;
import com.garsadex.ssl.vpn.common.ColorRes;
import com.garsadex.ssl.vpn.common.ErrorStrings;

/**
 * The pattern lock. "EasyApp.Lock.AuthType" 1 records a pattern and returns it as
 * "EasyApp.Lock.AuthPassword" with RESULT_OK; 0 asks for the saved one. "EasyApp.Lock.StartupAuth"
 * tells a lock at start (its caller waits for the result) from the guard's lock over the app.
 */
public class LockActivity extends Activity {
	/** Failed unlocks in a row before the password login is needed */
	static final int MAX_FAILED_TIMES = 5;

	LockPageView lockPage;
	/**
	 * Null until the page reports a pattern; onConfirm does nothing while it is null.
	 */
	String recordedPattern = null;
	private int authType;
	private boolean startupAuth;
	final LockManager lockManager = LockManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ErrorStrings.ensureInitialized();
		authType = getIntent().getIntExtra("EasyApp.Lock.AuthType", 0);
		startupAuth = getIntent().getBooleanExtra("EasyApp.Lock.StartupAuth", false);

		lockPage = new LockPageView(this, authType == 1);
		LockPageListener listener = new LockPageListener(this);
		lockPage.setCancelCallback(listener);
		if (authType == 1) {
			lockPage.setPatternCallback(listener);
			lockPage.setConfirmCallback(listener);
		} else {
			lockPage.setOnPatternListener(listener);
			// When prepareUnlock returns false, content isn't set: the activity has already
			// finished, ended the process or set its own view.
			if (!prepareUnlock())
				return;
		}
		setContentView(lockPage);
	}

	/** false when the page is not to be shown (then it has taken its own course) */
	boolean prepareUnlock() {
		lockManager.loadConfig();
		// Reaching the limit before any drawing, for example with 5 stored failures, refuses at
		// once.
		if (failedTimes() >= maxFailedTimes()) {
			refuse();
			return false;
		}
		return true;
	}

	String lockPassword() {
		return lockManager.getConfig("LockPassword", null);
	}

	int failedTimes() {
		return lockManager.getAuthFailedTimes();
	}

	int maxFailedTimes() {
		return MAX_FAILED_TIMES;
	}

	/** Counts a failed unlock and returns the failures so far. */
	int countFailure() {
		// The stored count plus one is saved at once, so it is kept even when refuse then ends the
		// process.
		int failed = failedTimes() + 1;
		lockManager.setConfig("AuthFailedTimes", String.valueOf(failed));
		lockManager.saveConfig();
		return failed;
	}

	/** The pattern was right: the failures start again from 0. */
	void onUnlocked() {
		lockManager.setConfig("AuthFailedTimes", "0");
		lockManager.saveConfig();
		lockManager.resetLockTimer();
	}

	final void checkPattern(String pattern) {
		// A null stored password never equals a pattern, so every attempt then counts as a
		// failure.
		if (pattern.equals(lockPassword())) {
			onUnlocked();
			// Only the guard's lock dismisses the guard; a lock at start leaves it as it is.
			if (!startupAuth)
				LockUtil.stopGuard();
			setResult(RESULT_OK);
			finish();
			return;
		}
		int failed = countFailure();
		if (failed >= maxFailedTimes()) {
			refuse();
		} else {
			// The message gets the attempts left: with 3 failures saved before, this one makes 4
			// and shows 5 - 4 = 1.
			lockPage.showMessage(String.format(ErrorStrings.messages.wrongPattern, maxFailedTimes() - failed), ColorRes.ERROR);
			lockPage.getPatternView().setDisplayMode(DisplayMode.Wrong);
		}
	}

	final void onPatternRecorded(String pattern) {
		recordedPattern = pattern;
	}

	final void onConfirm() {
		if (recordedPattern != null) {
			Intent data = new Intent();
			data.putExtra("EasyApp.Lock.AuthPassword", recordedPattern);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	final void onPatternStarted() {
		lockPage.showMessage(ErrorStrings.messages.drawToUnlock, Color.WHITE);
	}

	/**
	 * Cancelled or too many failures. The caller of a recording or of the lock at start gets
	 * RESULT_CANCELED (at start: the password login). The guard's lock can't be left into the
	 * app, so the app ends, as a refused lock at start does.
	 */
	final void refuse() {
		if (authType == 1 || startupAuth) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// The guard's lock finishes all activities and stops tracking them before the process
			// exits.
			ActivityLockManager.getInstance().finishAllActivities();
			ActivityLockManager.getInstance().stop();
			System.exit(0);
		}
	}

	@Override
	public void onBackPressed() {
		// Back on the guard's lock sends the whole task to the background instead, and the lock
		// stays in place for the return.
		if (authType == 0 && !startupAuth)
			moveTaskToBack(true);
		else
			refuse();
	}
}
