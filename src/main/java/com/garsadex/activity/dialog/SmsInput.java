/*
 * Counts down in one-second steps by posting itself to its own view's queue; only one countdown is
 * pending at a time.
 */
package com.garsadex.activity.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.garsadex.auth.AuthManager;
import com.garsadex.ssl.vpn.common.strings.Messages;

/**
 * The SMS code input: Cancel cancels the SMS login; the re-get button, enabled when its timeout
 * has run down, asks the engine for a new code (VpnClient.refresh).
 */
public class SmsInput extends AuthInput implements Runnable {
	final Button reget;
	private int remaining;

	public SmsInput(Context context) {
		super(context);
		edit.setHint(Messages.smsCodeHint);
		setCancelCaption(Messages.cancelText);
		reget = addButton(Messages.smsRegetText);
	}

	/** Disables the re-get button for the given seconds, counting down on it. */
	public void setRegetTimeout(int seconds) {
		// Any pending tick is removed first, so a restart does not run two countdowns.
		removeCallbacks(this);
		remaining = seconds;
		run();
	}

	public void setRegetEnabled(boolean enabled) {
		// Stops the countdown, so a pending tick cannot disable the button again, and restores the
		// plain caption.
		removeCallbacks(this);
		reget.setEnabled(enabled);
		reget.setText(Messages.smsRegetText);
	}

	/** One second of the countdown. */
	@Override
	public void run() {
		// setRegetTimeout(3) shows (3), (2) and (1) a second apart, then enables the button a
		// second later. Zero or less enables it at once.
		if (remaining <= 0) {
			setRegetEnabled(true);
			return;
		}
		reget.setEnabled(false);
		reget.setText(Messages.smsRegetText + " (" + remaining + ")");
		remaining--;
		postDelayed(this, 1000);
	}

	@Override
	public void onClick(View v) {
		if (v == reget) {
			// The button is disabled while the engine is asked for a new code; nothing in this
			// class enables it again except a new countdown.
			setRegetEnabled(false);
			AuthManager.getInstance().getVpnClient().refresh();
		} else if (v == cancel) {
			if (listener != null) {
				listener.onSmsCancelled(this);
			}
		} else {
			super.onClick(v);
		}
	}
}
