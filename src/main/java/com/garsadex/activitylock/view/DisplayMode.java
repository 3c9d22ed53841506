/*
 * The pattern view's display states; LockActivity sets Wrong after a failed unlock.
 */
package com.garsadex.activitylock.view;

public enum DisplayMode {
	Correct, Animate, Wrong
}
