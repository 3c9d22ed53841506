/*
 * Colour constant for error text, Android's opaque red.
 */
package com.garsadex.ssl.vpn.common;

import android.graphics.Color;

public class ColorRes {
	public static final int ERROR = Color.RED;
}
