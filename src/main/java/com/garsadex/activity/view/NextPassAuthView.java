package com.garsadex.activity.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.garsadex.activity.event.PassAuthEventListener;

public class NextPassAuthView extends LinearLayout {
	public NextPassAuthView(Context context) {
		super(context);
	}

	public void setEventListener(PassAuthEventListener listener) {
	}
}
