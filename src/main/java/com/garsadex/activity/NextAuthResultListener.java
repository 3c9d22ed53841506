package com.garsadex.activity;

import com.garsadex.auth.DefaultAuthListener;

class NextAuthResultListener extends DefaultAuthListener {
	final NextPassAuthActivity activity;

	NextAuthResultListener(NextPassAuthActivity activity) {
		this.activity = activity;
	}
}
