/*
 * Shows a NextPassAuthView and forwards a login to the LoginActionListener; a cancel only closes
 * the dialog.
 */
package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.garsadex.activity.event.PassAuthEventListener;
import com.garsadex.activity.view.NextPassAuthView;
import com.garsadex.ssl.vpn.common.strings.Messages;

/**
 * The second password on pads: the name and password go to the login as the next step.
 */
public class NextPassDialog extends Dialog implements PassAuthEventListener {
	private final LoginActionListener listener;

	public NextPassDialog(Context context, LoginActionListener listener) {
		super(context);
		this.listener = listener;
		setTitle(Messages.nextPassTitle);
		NextPassAuthView view = new NextPassAuthView(context);
		view.setEventListener(this);
		setContentView(view);
	}

	@Override
	public void onLogin(String userName, String password) {
		// An empty name keeps the dialog open with a toast and sends nothing.
		if (userName.length() == 0) {
			Toast.makeText(getContext(), Messages.emptyUserNameText, Toast.LENGTH_SHORT).show();
			return;
		}
		dismiss();
		// Save password, auto login and reset are all false here, whereas AuthView's form asks for
		// a reset.
		listener.onPasswordLogin(userName, password, false, false, false);
	}

	@Override
	public void onCancel() {
		dismiss();
	}
}
