package com.garsadex.activity.view;

import android.content.Context;

public class ScreenConfig {
	public static void apply(Context context) {
	}
}
