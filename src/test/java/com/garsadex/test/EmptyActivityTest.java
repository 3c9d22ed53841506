/*
 * Checks that EmptyActivity shows a button labelled "Process" and that clicking it starts
 * ProcessActivity, whose whole content view is a TextView beginning with "Process: " and the
 * package name.
 */
package com.garsadex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.cregcdw.ztejdwgs.R;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {
	@Test
	public void buttonOpensProcessActivity() {
		EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		// The button is found through the app's R class under the id name as it stands.
		Button button = activity.findViewById(R.id.jpush_content_container);
		assertTrue(button.isShown());
		assertEquals("Process", button.getText().toString());
		button.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProcessActivity.class.getName(), next.getComponent().getClassName());
		ProcessActivity process = Robolectric.buildActivity(ProcessActivity.class, next).setup().get();
		// getContentView gives the view passed to setContentView, so the TextView must be the root
		// and not nested.
		assertTrue(shadowOf(process).getContentView() instanceof TextView);
		assertTrue(((TextView) shadowOf(process).getContentView()).getText().toString().startsWith("Process: " + process.getPackageName()));
	}
}
