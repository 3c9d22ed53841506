/*
 * Hook that ConfirmClickListener invokes on a click, if one is registered.
 */
package com.garsadex.activitylock.view;

public interface ConfirmCallback {
	void onConfirm();
}
