package com.garsadex.activity.view;

import android.content.Context;
import android.widget.EditText;

public class NumberEditView extends EditText {
	public NumberEditView(Context context) {
		super(context);
	}
}
