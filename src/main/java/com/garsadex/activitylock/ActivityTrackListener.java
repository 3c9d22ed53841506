/*
 * Forwards the Application's activity lifecycle callbacks to ActivityLockManager. Creation and
 * destruction add and remove activities, start and stop drive the foreground count, and resume
 * moves the activity to the top.
 */
package com.garsadex.activitylock;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityTrackListener implements Application.ActivityLifecycleCallbacks {
	private final ActivityLockManager manager;

	ActivityTrackListener(ActivityLockManager manager) {
		this.manager = manager;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		manager.addActivity(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		manager.onActivityStarted(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// the resumed activity is the one on top
		manager.addActivity(activity);
	}

	/**
	 * Pausing and saving state change neither the list nor the count.
	 */
	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		manager.onActivityStopped(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		manager.removeActivity(activity);
	}
}
