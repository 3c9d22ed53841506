/*
 * Callback ActivityTracker calls when its count of started activities rises from zero.
 */
package com.garsadex.ssl.vpn.common;

public interface TimerListener {
	void onEvent();
}
