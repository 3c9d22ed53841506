/*
 * Hook that CancelClickListener invokes on a click, if one is registered.
 */
package com.garsadex.activitylock.view;

public interface CancelCallback {
	void onCancel();
}
