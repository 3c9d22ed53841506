/*
 * Forwards the application's activity lifecycle callbacks to ActivityTracker. Start, resume, stop
 * and destroy each call the matching tracker method, and the other callbacks do nothing.
 */
package com.garsadex.ssl.vpn.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
	final ActivityTracker tracker;

	ActivityLifecycleListener(ActivityTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		tracker.onStarted();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		tracker.onResumed(activity);
	}

	/**
	 * Pauses are ignored, so a paused activity stays the front one until another activity resumes
	 * or this one is destroyed.
	 */
	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		tracker.onStopped();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		tracker.onDestroyed(activity);
	}
}
