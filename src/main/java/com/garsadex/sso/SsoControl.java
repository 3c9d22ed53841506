/*
 * Adds the action data of one control to ViewRule's matching. Fields are read with opt getters, so
 * absent ones default to "", false or 0. value is the only mutable part: setValue stores the
 * user's saved entry, which then overrides text in getText and is checked by
 * ControlGroup.isAutoLoginEnabled.
 */
package com.garsadex.sso;

import android.view.View;

import org.json.JSONObject;

/**
 * One control of a control group: the view it acts on (ViewRule) and what is done to it. JSON:
 * {"type", "id", "coded_id", "text", "checked", "index", "delay" (ms to wait after it), "save"
 * (the value the user types is kept by CustomValue and filled in next time)}.
 */
public class SsoControl extends ViewRule {
	private final String activityId;
	private final String text;
	private final boolean checked;
	private final int selectedIndex;
	private final long delay;
	private final boolean saveEnabled;
	private String value;

	SsoControl(String activityId, JSONObject object) {
		super(object);
		this.activityId = activityId;
		this.text = object.optString("text");
		this.checked = object.optBoolean("checked");
		// Defaults to 0, the first item, when index is missing.
		this.selectedIndex = object.optInt("index");
		// A missing delay gives 0, so there is no wait after this control.
		this.delay = object.optLong("delay");
		this.saveEnabled = object.optBoolean("save");
	}

	public static String typeOf(View view) {
		return getType(view);
	}

	public String getType() {
		return this.type;
	}

	public long getDelay() {
		return this.delay;
	}

	/**
	 * The saved value when there is one, else the group's text.
	 */
	public String getText() {
		return this.value != null ? this.value : this.text;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public boolean isSaveEnabled() {
		return this.saveEnabled;
	}

	String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The key CustomValue keeps the value under: the activity and the view, so forms of different
	 * activities do not share values.
	 */
	@Override
	public String toString() {
		// Example: activity "LoginActivity", type "edittext", no id and coded id "0-2-1" give
		// "LoginActivity/edittext/-1/0-2-1".
		return this.activityId + "/" + this.type + "/" + this.id + "/" + this.codedId;
	}
}
