/*
 * The constructor reads type, a numeric id and coded_id from JSON, getType maps a view to the same
 * type names, and matches compares them. A rule with an id matches on view.getId() alone and
 * ignores the coded id; a rule without one compares only the coded id.
 */
package com.garsadex.sso;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Picks one view of a screen out the way ViewInfoCollector describes views: by its type, then by
 * its view id where the rule has one, else by its coded id (the child-index path, e.g. "0-2-1").
 */
public class ViewRule {
	String type;
	/**
	 * -1 marks that the rule has no id; it stays -1 when "id" is empty or missing.
	 */
	int id = -1;
	String codedId;

	ViewRule(JSONObject object) {
		this.type = object.optString("type");
		String viewId = object.optString("id");
		if (viewId.length() > 0) {
			// parseInt throws NumberFormatException for a non-numeric id, and that exception
			// leaves the constructor.
			this.id = Integer.parseInt(viewId);
		}
		this.codedId = object.optString("coded_id");
	}

	/**
	 * The types the monitor can record and perform; anything else is "unknown". "listview" is a
	 * Spinner.
	 */
	public static String getType(View view) {
		// Order matters because CheckBox and RadioButton are Button subclasses, so they must be
		// tested before Button or they would read as "button".
		if (view instanceof CheckBox) {
			return "checkbox";
		}
		if (view instanceof RadioButton) {
			return "radiobutton";
		}
		if ((view instanceof Button) || (view instanceof ImageButton)) {
			return "button";
		}
		if (view instanceof EditText) {
			return "edittext";
		}
		if (view instanceof Spinner) {
			return "listview";
		}
		return "unknown";
	}

	/**
	 * A text view's text, a spinner's selected item, else "".
	 */
	public static String getText(View view) {
		// EditText and Button are TextViews too, so this returns their text. A Spinner is not a
		// TextView and is handled next.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if ((view instanceof Spinner) && (((Spinner) view).getSelectedItem() != null)) {
			return ((Spinner) view).getSelectedItem().toString();
		}
		return "";
	}

	public boolean matches(View view, String codedId) {
		// Type comes first: a rule of type "edittext" never matches a Button, even one with the
		// same id.
		if (!getType(view).equals(this.type)) {
			return false;
		}
		if (this.id != -1) {
			return view.getId() == this.id;
		}
		return this.codedId.equals(codedId);
	}
}
