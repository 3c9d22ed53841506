/*
 * A password field with OK and Cancel buttons. Every way of closing other than OK goes through
 * cancel(), so the listener hears exactly one of onPasswordEntered or onCancel.
 */
package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garsadex.ssl.vpn.CertPasswordListener;
import com.garsadex.ssl.vpn.common.strings.Messages;

/**
 * Asks for a certificate's password. OK hands the text to onPasswordEntered; Cancel and the back
 * key reach onCancel.
 */
class CertPasswordDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
	private final CertPasswordListener listener;
	private final EditText passwordEdit;
	private final Button okButton;

	CertPasswordDialog(Context context, CertPasswordListener listener) {
		super(context);
		this.listener = listener;
		setTitle(Messages.certPasswordTitle);
		// Registered on the dialog itself, so the Cancel button and the back key both end in
		// listener.onCancel.
		setOnCancelListener(this);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		passwordEdit = new EditText(context);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(passwordEdit);
		okButton = new Button(context);
		okButton.setText(Messages.okText);
		okButton.setOnClickListener(this);
		layout.addView(okButton);
		Button cancelButton = new Button(context);
		cancelButton.setText(Messages.cancelText);
		cancelButton.setOnClickListener(this);
		layout.addView(cancelButton);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			// dismiss(), unlike cancel(), does not run the cancel listener, so OK never also
			// reports onCancel. The text passed on may be empty.
			dismiss();
			listener.onPasswordEntered(passwordEdit.getText().toString());
		} else {
			// Any view other than OK; in this layout that is only the Cancel button.
			cancel();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		listener.onCancel();
	}
}
