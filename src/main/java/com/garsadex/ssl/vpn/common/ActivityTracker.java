/*
 * Keeps track of the resumed activity and of returns to the foreground, fed by
 * ActivityLifecycleListener once init has registered it. Started and stopped activities move a
 * counter up and down. Each rise of that counter from 0 to 1 notifies every TimerListener.
 */
package com.garsadex.ssl.vpn.common;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: the one at the front, and the app coming back to the front, when
 * the timer listeners hear of it.
 */
public class ActivityTracker {
	private static final ActivityTracker instance = new ActivityTracker();

	/**
	 * Copy-on-write, so listeners can be added or removed while onStarted iterates over a
	 * snapshot.
	 */
	private final List<TimerListener> timerListeners = new CopyOnWriteArrayList<TimerListener>();
	private Application app;
	private Activity frontActivity;
	/**
	 * Activities started but not yet stopped; zero means none of the app's activities is visible.
	 */
	private int startedCount;

	public static ActivityTracker getInstance() {
		return instance;
	}

	public synchronized void init(Application app) {
		// Registers only once per Application, so repeated init calls with the same app add no
		// duplicate listener.
		if (this.app != app) {
			this.app = app;
			app.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
		}
	}

	public synchronized Activity getFrontActivity() {
		return frontActivity;
	}

	public void addTimerListener(TimerListener listener) {
		if (!timerListeners.contains(listener)) {
			timerListeners.add(listener);
		}
	}

	public void removeTimerListener(TimerListener listener) {
		timerListeners.remove(listener);
	}

	synchronized void onResumed(Activity activity) {
		frontActivity = activity;
	}

	synchronized void onDestroyed(Activity activity) {
		if (frontActivity == activity) {
			frontActivity = null;
		}
	}

	void onStarted() {
		// For example, when the app returns from the background the count goes from 0 to 1 and
		// listeners fire; opening a second activity makes it 2 and fires nothing.
		if (startedCount++ == 0) {
			for (TimerListener listener : timerListeners) {
				listener.onEvent();
			}
		}
	}

	void onStopped() {
		// Keeps the count from going below zero if a stop arrives without a matching start.
		if (startedCount > 0) {
			startedCount--;
		}
	}
}
