/*
 * Static helpers for the views: dp to pixels from the system density, a pad test by smallest
 * screen width, and bitmap loading from assets.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ViewUtils {
	/** dp to pixels at the screen's density. */
	public static int dp(int value) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 at density
		// 2.625 is 26.25, which gives 26.
		return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** Screens whose smallest width is 600dp or more count as pads. */
	public static boolean isPad(Context context) {
		// The smallest width doesn't change with rotation, so the answer is the same in both
		// orientations.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** A bitmap from the app's assets, or null when it can't be read. */
	public static Bitmap loadBitmap(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure to close is ignored, and the decoded bitmap is still returned.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
