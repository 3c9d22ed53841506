/*
 * Shared sizing and styling for the login views: a dp conversion at the density stored by init, a
 * window background colour, and the pad test behind dialog mode.
 */
package com.garsadex.activity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * The login screens' look: on pads (ViewUtils.isPad) the second steps show as dialogs, on phones
 * as activities.
 */
public class ViewHelper {
	/** The login screens' window background. */
	static final int BACKGROUND = 0xFFF2F4F8;
	/**
	 * Stays 1 until init runs, so dp returns its input unchanged before then.
	 */
	private static float density = 1f;

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	static int dp(int value) {
		// For example, 40 at density 2.625 gives 105.
		return Math.round(value * density);
	}

	public static void applyWindowStyle(Activity activity) {
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(BACKGROUND));
	}

	public static boolean isDialogMode(Context context) {
		return ViewUtils.isPad(context);
	}
}
