package com.garsadex.activity;

import android.content.Context;

public class ChallengeDialog extends BaseAuthDialog {
	public ChallengeDialog(Context context, String challenge) {
		super(context);
	}
}
