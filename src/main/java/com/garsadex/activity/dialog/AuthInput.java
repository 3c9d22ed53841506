/*
 * Built entirely in code. The OK button reports onSecondAuthInput and the Cancel button
 * onDialogCancel, each passing this input, so one callback can serve several dialogs.
 */
package com.garsadex.activity.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.strings.Messages;

/**
 * The input of a second-factor dialog: tips, the code field, OK, and Cancel once it has a caption.
 */
public class AuthInput extends LinearLayout implements View.OnClickListener {
	final TextView tips;
	final EditText edit;
	final LinearLayout buttons;
	final Button ok;
	final Button cancel;
	/**
	 * Package-visible so SmsInput can report its own Cancel; it is null until setListener is
	 * called.
	 */
	LoginCallback listener;

	public AuthInput(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// The padding is in raw pixels, not dp.
		setPadding(24, 24, 24, 24);
		tips = new TextView(context);
		addView(tips);
		edit = new EditText(context);
		edit.setSingleLine();
		addView(edit);
		buttons = new LinearLayout(context);
		// The button row is added before addButton runs, since addButton appends to it. Subclasses
		// that call addButton later get their buttons after Cancel.
		addView(buttons);
		ok = addButton(Messages.okText);
		// Created with no caption and hidden; setCancelCaption fills it in and shows it.
		cancel = addButton("");
		cancel.setVisibility(GONE);
	}

	final Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		buttons.addView(button);
		return button;
	}

	public void setListener(LoginCallback listener) {
		this.listener = listener;
	}

	public void setTips(String text) {
		tips.setText(text);
	}

	public String getText() {
		return edit.getText().toString();
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	public void setCancelCaption(String caption) {
		cancel.setText(caption);
		cancel.setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks before a listener is set are ignored.
		if (listener == null) {
			return;
		}
		if (v == ok) {
			listener.onSecondAuthInput(this);
		} else if (v == cancel) {
			listener.onDialogCancel(this);
		}
	}
}
