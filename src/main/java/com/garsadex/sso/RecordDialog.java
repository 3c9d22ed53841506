package com.garsadex.sso;

import android.content.Context;

public class RecordDialog {
	static final String TAG = RecordDialog.class.getSimpleName();
	Context context;

	void onRecordFinished(boolean success) {
	}

	void onRecordFailed() {
	}
}
