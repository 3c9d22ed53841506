/*
 * An AuthInput dialog with the token title and tips. It has no Cancel button, since no cancel
 * caption is set.
 */
package com.garsadex.activity;

import android.content.Context;

import com.garsadex.activity.dialog.AuthInput;
import com.garsadex.ssl.vpn.common.strings.Messages;

public class TokenDialog extends BaseAuthDialog {
	public TokenDialog(Context context) {
		super(context);
		AuthInput input = new AuthInput(context);
		input.setTips(Messages.tokenTips);
		setInput(Messages.tokenTitle, input);
	}
}
