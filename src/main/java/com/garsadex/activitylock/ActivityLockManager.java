package com.garsadex.activitylock;

import android.app.Activity;
import android.app.Application;

public class ActivityLockManager {
	private static final ActivityLockManager instance = new ActivityLockManager();

	public static ActivityLockManager getInstance() {
		return instance;
	}

	public void init(Application app) {
	}

	public void addActivity(Activity activity) {
	}

	public void removeActivity(Activity activity) {
	}

	public void stop() {
	}

	public Activity getTopActivity() {
		return null;
	}

	public void finishAllActivities() {
	}
}
