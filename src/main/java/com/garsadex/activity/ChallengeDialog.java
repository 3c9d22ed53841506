/*
 * An AuthInput dialog with the challenge title, whose tips show the challenge text given. It has
 * no Cancel button, since no cancel caption is set.
 */
package com.garsadex.activity;

import android.content.Context;

import com.garsadex.activity.dialog.AuthInput;
import com.garsadex.ssl.vpn.common.strings.Messages;

public class ChallengeDialog extends BaseAuthDialog {
	public ChallengeDialog(Context context, String challenge) {
		super(context);
		AuthInput input = new AuthInput(context);
		input.setTips(challenge);
		setInput(Messages.challengeTitle, input);
	}
}
