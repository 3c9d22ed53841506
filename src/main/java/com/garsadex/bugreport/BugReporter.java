package com.garsadex.bugreport;

import android.content.Context;

public class BugReporter {
	public static void init(Context context) {
	}
}
