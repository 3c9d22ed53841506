/*
 * Not cancelable, so the back key cannot close it. The re-get countdown starts at construction
 * with the seconds given.
 */
package com.garsadex.activity;

import android.content.Context;

import com.garsadex.activity.dialog.SmsInput;
import com.garsadex.ssl.vpn.common.ErrorStrings.Messages;

public class SmsDialog extends BaseAuthDialog {
	public SmsDialog(Context context, int regetTimeout) {
		super(context);
		SmsInput input = new SmsInput(context);
		setInput(Messages.SMS_LABEL, input);
		setCancelable(false);
		input.setRegetTimeout(regetTimeout);
	}

	public SmsInput getSmsInput() {
		return (SmsInput) getInput();
	}
}
