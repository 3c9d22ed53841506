/*
 * Callback that reports whether an operation finished successfully.
 */
package com.garsadex.sso;

public abstract interface ResultListener {
	public abstract void onFinished(boolean success);
}
