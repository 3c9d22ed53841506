/*
 * Lays out the tip, the code image, the code field and OK and Cancel, and reports the typed code
 * or a cancel to a RandCodeEventListener. The image is supplied from outside through
 * setImgRandCode. Taps on the image go to a separate listener set by setOnRandCodeClickListener,
 * not to this view's onClick.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.strings.Messages;

/**
 * The graphic code: the image (a click asks for a new one), the code field, OK and Cancel.
 */
public class RandCodeView extends LinearLayout implements View.OnClickListener {
	private final ImageView image;
	private final EditText code;
	private final Button ok;
	private RandCodeEventListener listener;

	public RandCodeView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(ViewHelper.dp(16), ViewHelper.dp(16), ViewHelper.dp(16), ViewHelper.dp(16));
		TextView tips = new TextView(context);
		tips.setText(Messages.randCodeTips);
		addView(tips);
		image = new ImageView(context);
		// The minimum height keeps room for the image before any drawable is set.
		image.setMinimumHeight(ViewHelper.dp(40));
		addView(image);
		code = new EditText(context);
		code.setSingleLine();
		code.setHint(Messages.randCodeTitle);
		addView(code);
		ok = new Button(context);
		ok.setText(Messages.okText);
		ok.setOnClickListener(this);
		addView(ok);
		Button cancel = new Button(context);
		cancel.setText(Messages.cancelText);
		cancel.setOnClickListener(this);
		addView(cancel);
	}

	public void setImgRandCode(Drawable img) {
		image.setImageDrawable(img);
	}

	public void setRandCodeEventListener(RandCodeEventListener listener) {
		this.listener = listener;
	}

	public void setOnRandCodeClickListener(View.OnClickListener listener) {
		image.setOnClickListener(listener);
	}

	public void cleanup() {
		// After this the view no longer holds the drawable.
		image.setImageDrawable(null);
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		if (v == ok) {
			// The code is trimmed; an empty field still reaches the listener, as an empty string.
			listener.onCodeEntered(code.getText().toString().trim());
		} else {
			listener.onCancel();
		}
	}
}
