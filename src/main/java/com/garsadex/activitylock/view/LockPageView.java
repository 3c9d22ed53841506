package com.garsadex.activitylock.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LockPageView extends LinearLayout {
	public interface PatternCallback {
		void onPatternSet(String pattern);
	}

	CancelCallback cancelCallback;
	ConfirmCallback confirmCallback;
	PatternCallback patternCallback;
	String firstPattern;
	int stage = 0;
	TextView messageView;
	LockPatternView patternView;
	View warnView;

	public LockPageView(Context context) {
		super(context);
	}

	void startRetryDelay() {
	}
}
