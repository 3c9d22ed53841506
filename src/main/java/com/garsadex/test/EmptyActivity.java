/*
 * Shows the popup layout and gives a click listener for its content container a reference to this
 * activity. startProcessActivity opens ProcessActivity with an explicit class intent and logs the
 * launch.
 */
package com.garsadex.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.cregcdw.ztejdwgs.R;

public class EmptyActivity extends Activity {

	final void startProcessActivity() {
		final Intent intent = new Intent();
		intent.setClass(this, ProcessActivity.class);
		startActivity(intent);
		Log.i("EmptyActivity", "startProcessActivity");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpush_popwin_layout);
		Log.i("EmptyActivity", "EmptyActivity onCreate");
		findViewById(R.id.jpush_content_container).setOnClickListener(new ProcessButtonListener(
				this));
	}
}
