/*
 * Builds a vertical form with a title, a user name field, a masked password field and OK and
 * Cancel buttons. It passes the typed values or a cancel to a PassAuthEventListener, and the view
 * itself handles the clicks of both buttons.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.activity.event.PassAuthEventListener;
import com.garsadex.ssl.vpn.common.strings.Messages;

/**
 * The second password form: name, password, OK and Cancel.
 */
public class NextPassAuthView extends LinearLayout implements View.OnClickListener {
	private final EditText name;
	private final EditText password;
	private final Button ok;
	private PassAuthEventListener listener;

	public NextPassAuthView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// ViewHelper.dp uses the density stored by ViewHelper.init; before init runs the density
		// is 1, so 16 stays 16 pixels.
		setPadding(ViewHelper.dp(16), ViewHelper.dp(16), ViewHelper.dp(16), ViewHelper.dp(16));
		TextView title = new TextView(context);
		title.setText(Messages.nextPassTitle);
		addView(title);
		name = new EditText(context);
		name.setSingleLine();
		name.setHint(Messages.userNameHint);
		addView(name);
		password = new EditText(context);
		password.setSingleLine();
		password.setHint(Messages.passwordHint);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addView(password);
		ok = new Button(context);
		ok.setText(Messages.okText);
		ok.setOnClickListener(this);
		addView(ok);
		// Cancel is not kept in a field, because onClick treats any click other than OK as cancel.
		Button cancel = new Button(context);
		cancel.setText(Messages.cancelText);
		cancel.setOnClickListener(this);
		addView(cancel);
	}

	public void setEventListener(PassAuthEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		if (v == ok) {
			// Only the name is trimmed, so leading or trailing spaces in the password reach the
			// listener.
			listener.onLogin(name.getText().toString().trim(), password.getText().toString());
		} else {
			listener.onCancel();
		}
	}
}
