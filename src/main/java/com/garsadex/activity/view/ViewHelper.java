package com.garsadex.activity.view;

import android.app.Activity;
import android.content.Context;

public class ViewHelper {
	public static void init(Context context) {
	}

	public static void applyWindowStyle(Activity activity) {
	}

	public static boolean isDialogMode(Context context) {
		return false;
	}
}
