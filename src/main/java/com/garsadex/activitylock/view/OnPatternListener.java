/*
 * Events of one drawing on LockPatternView; the lists passed are copies of the cell indices in
 * drawing order.
 */
package com.garsadex.activitylock.view;

import java.util.List;

public interface OnPatternListener {
	void onPatternStart();

	void onPatternComplete(List pattern);

	void onPatternReset();

	void onPatternProgress(List pattern);
}
