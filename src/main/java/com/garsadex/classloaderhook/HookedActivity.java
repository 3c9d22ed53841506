/*
 * Process-wide static state: launchIntent stays null until a launch is held back, and resetFlags
 * starts false.
 */
package com.garsadex.classloaderhook;

import android.content.Intent;

/**
 * The launch of the app's own activity held back while the SDK's login runs; EasyappUtil starts it
 * once, with fresh task flags when resetFlags is set.
 */
public class HookedActivity {
	public static Intent launchIntent = null;
	public static boolean resetFlags = false;
}
