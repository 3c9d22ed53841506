/*
 * Single-method task interface; AuthCheckRunner calls onCheck from its thread.
 */
package com.garsadex.ssl.vpn.common;

/**
 * The task AuthTimer runs on each tick.
 */
public interface AuthCheckCallback {
	void onCheck();
}
