/*
 * Holds one activity's SsoControl list, parsed from JSON, and walks it with a cursor: nextControl
 * returns the current control, advance moves on and reset starts over. A submit counter, raised by
 * submitLogin, gates isAutoLoginEnabled together with the saved values of controls marked for
 * saving. fromJson builds every group of the list, and one malformed group aborts the whole list
 * with a JSONException.
 */
package com.garsadex.sso;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controls the monitor fills, in order, on one activity of the app. JSON, a list of groups:
 * [{"activity": simple class name, "fill": restore saved values, "submit": press the buttons,
 * "controls": [SsoControl, ...]}, ...].
 */
public class ControlGroup {
	private final String activityId;
	private final boolean fillable;
	private final boolean autoSubmit;
	private final ArrayList controls = new ArrayList();
	private int cursor = 0;
	private int submitCount = 0;

	ControlGroup(JSONObject object) throws JSONException {
		// activity and controls are required, so getString and getJSONArray throw when they are
		// missing, while fill and submit default to false through optBoolean.
		this.activityId = object.getString("activity");
		this.fillable = object.optBoolean("fill");
		this.autoSubmit = object.optBoolean("submit");
		JSONArray array = object.getJSONArray("controls");
		for (int i = 0; i < array.length(); i++) {
			// Each control carries the activity id, so its CustomValue key (SsoControl.toString)
			// is scoped to this activity.
			this.controls.add(new SsoControl(this.activityId, array.getJSONObject(i)));
		}
	}

	/**
	 * The groups of a JSON list, as SsoMonitor.setControls takes them.
	 */
	public static ArrayList fromJson(String json) throws JSONException {
		ArrayList groups = new ArrayList();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			groups.add(new ControlGroup(array.getJSONObject(i)));
		}
		return groups;
	}

	/**
	 * The id the recorder uploads a screen under (its simple class name).
	 */
	public static String getActivityId(Activity activity) {
		return activity.getClass().getSimpleName();
	}

	public boolean matchesActivity(Activity activity) {
		// Compares simple class names only, so activities with the same simple name in different
		// packages both match.
		return (activity != null) && this.activityId.equals(getActivityId(activity));
	}

	public void reset() {
		this.cursor = 0;
	}

	/**
	 * The control at the cursor, null past the last.
	 */
	public SsoControl nextControl() {
		return this.cursor < this.controls.size() ? (SsoControl) this.controls.get(this.cursor) : null;
	}

	public void advance() {
		this.cursor++;
	}

	/**
	 * Buttons are pressed on the first login of this start only, and only when every saved control
	 * has a value to fill; otherwise the form is filled and left to the user.
	 */
	public boolean isAutoLoginEnabled() {
		// Only the exact count 1 passes. It is 0 before submitLogin is called and 2 or more from
		// the second login on, so a later attempt never presses the buttons.
		if (this.submitCount != 1) {
			return false;
		}
		for (int i = 0; i < this.controls.size(); i++) {
			SsoControl ctrl = (SsoControl) this.controls.get(i);
			// Controls not marked for saving are ignored here, and an empty string counts the same
			// as no value.
			if (ctrl.isSaveEnabled() && ((ctrl.getValue() == null) || (ctrl.getValue().length() == 0))) {
				return false;
			}
		}
		return true;
	}

	public boolean isAutoSubmit() {
		return this.autoSubmit;
	}

	public boolean isFillable() {
		return this.fillable;
	}

	/**
	 * Counts the logins started on this group's form.
	 */
	public void submitLogin() {
		this.submitCount++;
	}
}
