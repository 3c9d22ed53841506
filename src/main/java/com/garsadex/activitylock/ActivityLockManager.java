/*
 * Keeps one process-wide list of created activities and a count of started ones, fed by
 * ActivityTrackListener once init has registered it. The list answers getTopActivity and lets
 * finishAllActivities close everything. The count reaching or leaving 0 becomes
 * LockUtil.onAppHidden or onAppShown, and stop undoes init and forgets all activities.
 */
package com.garsadex.activitylock;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

/**
 * The app's living activities, newest on top, tracked through the Application's lifecycle
 * callbacks; also tells the guard when the app goes to the background and comes back.
 */
public class ActivityLockManager {
	private static final ActivityLockManager instance = new ActivityLockManager();

	private final ArrayList activities = new ArrayList();
	private Application application = null;
	private final ActivityTrackListener trackListener = new ActivityTrackListener(this);
	/** activities between onStart and onStop; 0 means the app is in the background */
	private int startedCount = 0;

	public static ActivityLockManager getInstance() {
		return instance;
	}

	public synchronized void init(Application app) {
		if (application == app)
			return;
		if (application != null)
			application.unregisterActivityLifecycleCallbacks(trackListener);
		application = app;
		startedCount = 0;
		app.registerActivityLifecycleCallbacks(trackListener);
	}

	public synchronized void addActivity(Activity activity) {
		// Removing first keeps each activity in the list once and moves a known one to the end,
		// which is the top.
		activities.remove(activity);
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void stop() {
		if (application != null)
			application.unregisterActivityLifecycleCallbacks(trackListener);
		application = null;
		startedCount = 0;
		activities.clear();
	}

	/** The activity on top while the app is in the foreground, otherwise null. */
	public synchronized Activity getTopActivity() {
		if (startedCount == 0 || activities.isEmpty())
			return null;
		return (Activity) activities.get(activities.size() - 1);
	}

	public void finishAllActivities() {
		Object[] all;
		synchronized (this) {
			// The list is copied and emptied under the lock, and finish runs outside it; the
			// destroy callbacks that follow then find nothing to remove.
			all = activities.toArray();
			activities.clear();
		}
		for (int i = all.length - 1; i >= 0; i--) {
			((Activity) all[i]).finish();
		}
	}

	final void onActivityStarted(Activity activity) {
		// Only the step from 0 to 1 reports the app shown. When one activity opens another, the
		// new one starts before the old one stops, so the count stays above 0.
		if (startedCount++ == 0)
			LockUtil.onAppShown(activity);
	}

	final void onActivityStopped(Activity activity) {
		// The check keeps the count from going below 0, as can happen after init has reset it
		// while activities were started.
		if (startedCount > 0 && --startedCount == 0)
			LockUtil.onAppHidden();
	}
}
