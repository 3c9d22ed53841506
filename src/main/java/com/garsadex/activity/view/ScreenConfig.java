/*
 * Sets an Activity's requested orientation from ViewHelper.isDialogMode; any other Context is left
 * unchanged.
 */
package com.garsadex.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * The login screens' orientation: portrait on phones, as the device turns on pads.
 */
public class ScreenConfig {
	public static void apply(Context context) {
		// Unspecified orientation lets the system choose the orientation on pads.
		if (context instanceof Activity) {
			((Activity) context).setRequestedOrientation(ViewHelper.isDialogMode(context)
					? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
