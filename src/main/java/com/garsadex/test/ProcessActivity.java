/*
 * Builds its whole layout in code: one text view reading "Process: <name> (pid <n>)", from the
 * logger's process name and Process.myPid().
 */
package com.garsadex.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;

/**
 * The test screen EmptyActivity opens: shows the process it runs in.
 */
public class ProcessActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Process: " + Log.getProcessName(this) + " (pid " + Process.myPid() + ")");
		setContentView(view);
	}
}
