package com.garsadex.sso;

import com.garsadex.load.OnLoadListener;

public class SsoAuthTask {
	public SsoAuthTask(String corpLine, String twfId, OnLoadListener listener) {
	}

	public void execute() {
	}
}
