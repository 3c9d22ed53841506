package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;

public class ViewUtils {
	public static int dp(int value) {
		return value;
	}

	public static boolean isPad(Context context) {
		return false;
	}

	public static Bitmap loadBitmap(Context context, String assetName) {
		return null;
	}
}
