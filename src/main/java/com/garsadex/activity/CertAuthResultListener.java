package com.garsadex.activity;

import com.garsadex.auth.DefaultAuthListener;

class CertAuthResultListener extends DefaultAuthListener {
	final CertManageActivity activity;

	CertAuthResultListener(CertManageActivity activity) {
		this.activity = activity;
	}
}
