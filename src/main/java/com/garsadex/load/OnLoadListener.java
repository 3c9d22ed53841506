/*
 * Implementations must accept null, which stands for an empty load.
 */
package com.garsadex.load;

/**
 * Result of a background load; null when it brought nothing.
 */
public interface OnLoadListener {
	void onLoaded(Object result);
}
