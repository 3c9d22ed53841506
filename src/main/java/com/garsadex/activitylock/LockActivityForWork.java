/*
 * Overrides LockActivity's storage steps with the LockInfo from WorkConfig, fetched once in
 * prepareUnlock. Every later override reads lockInfo, which is set before the page can send a
 * pattern.
 */
package com.garsadex.activitylock;

import com.garsadex.activitylock.view.PersonalAreaWarnView;
import com.garsadex.work.LockInfo;
import com.garsadex.work.WorkConfig;

/**
 * The lock in the work modes: the pattern and the failed unlocks are the work app's. When the work
 * app gives no lock info, the app is outside the work area and only the warning is shown.
 */
public class LockActivityForWork extends LockActivity {
	private LockInfo lockInfo;
	/**
	 * A local copy of the work app's count, raised with each failure, so checkPattern sees the new
	 * total without asking again.
	 */
	private int wrongTimes;

	@Override
	boolean prepareUnlock() {
		lockInfo = WorkConfig.getInstance().getLockInfo();
		if (lockInfo == null) {
			setContentView(new PersonalAreaWarnView(this));
			// Returning false keeps onCreate from replacing the warning with the lock page.
			return false;
		}
		wrongTimes = lockInfo.wrongTimes;
		if (wrongTimes >= lockInfo.maxWrongTimes) {
			refuse();
			return false;
		}
		return true;
	}

	@Override
	String lockPassword() {
		return lockInfo.password;
	}

	@Override
	int failedTimes() {
		return wrongTimes;
	}

	@Override
	int maxFailedTimes() {
		return lockInfo.maxWrongTimes;
	}

	@Override
	int countFailure() {
		WorkConfig.getInstance().incUnlockWrongTimes();
		return ++wrongTimes;
	}

	@Override
	void onUnlocked() {
		WorkConfig.getInstance().resetUnlockWrongTimes();
		// the work app counts the hidden time from now on
		WorkConfig.getInstance().updateLastHiddenTime();
	}
}
