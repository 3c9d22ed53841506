/*
 * Initializes on the first getInstance call, creating the singleton lazily.
 */
package com.garsadex.work;

class WorkConfigHolder {
	static final WorkConfig instance = new WorkConfig();
}
