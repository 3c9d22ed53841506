package com.garsadex.sso;

import android.view.View;

public class SsoControl extends ViewRule {
	public static String typeOf(View view) {
		return getType(view);
	}

	public String getType() {
		return null;
	}

	public long getDelay() {
		return 0;
	}

	public String getText() {
		return null;
	}

	public boolean isChecked() {
		return false;
	}

	public int getSelectedIndex() {
		return 0;
	}

	public boolean isSaveEnabled() {
		return false;
	}

	public void setValue(String value) {
	}
}
