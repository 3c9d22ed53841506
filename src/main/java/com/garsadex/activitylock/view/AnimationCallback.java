/*
 * HoverAnimationListener calls this once the hover animation has ended.
 */
package com.garsadex.activitylock.view;

public interface AnimationCallback {
	void onAnimationEnd();
}
