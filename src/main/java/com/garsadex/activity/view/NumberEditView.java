/*
 * A single-line EditText whose number input type brings up a numeric keyboard; SSOVerifyCodeView
 * uses it for the code.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * A one-line field for digits.
 */
public class NumberEditView extends EditText {
	public NumberEditView(Context context) {
		super(context);
		setSingleLine(true);
		setInputType(InputType.TYPE_CLASS_NUMBER);
	}
}
