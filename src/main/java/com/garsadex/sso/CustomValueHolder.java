/*
 * Holds the one shared CustomValue, created when this class is first used.
 */
package com.garsadex.sso;

final class CustomValueHolder {
	static final CustomValue INSTANCE = new CustomValue();
}
