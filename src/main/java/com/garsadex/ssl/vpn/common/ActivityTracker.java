package com.garsadex.ssl.vpn.common;

import android.app.Activity;
import android.app.Application;

public class ActivityTracker {
	private static final ActivityTracker instance = new ActivityTracker();

	public static ActivityTracker getInstance() {
		return instance;
	}

	public void init(Application app) {
	}

	public Activity getFrontActivity() {
		return null;
	}

	public void addTimerListener(TimerListener listener) {
	}

	public void removeTimerListener(TimerListener listener) {
	}
}
