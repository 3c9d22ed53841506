package com.garsadex.sso;

import android.view.View;

public class ViewRule {
	public static String getType(View view) {
		return "unknown";
	}

	public static String getText(View view) {
		return null;
	}

	public boolean matches(View view, String codedId) {
		return false;
	}
}
