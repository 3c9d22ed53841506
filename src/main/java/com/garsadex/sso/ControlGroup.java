package com.garsadex.sso;

import android.app.Activity;

public class ControlGroup {
	public static String getActivityId(Activity activity) {
		return null;
	}

	public boolean matchesActivity(Activity activity) {
		return false;
	}

	public void reset() {
	}

	public SsoControl nextControl() {
		return null;
	}

	public void advance() {
	}

	public boolean isAutoLoginEnabled() {
		return false;
	}

	public boolean isAutoSubmit() {
		return false;
	}

	public boolean isFillable() {
		return false;
	}

	public void submitLogin() {
	}
}
