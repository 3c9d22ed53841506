/*
 * Tests that SQLiteUpdateBroadcast collapses three quick notifications into one broadcast to the
 * awork package, sent on the SQLiteUpdateThread looper a little over 900 ms after posting. The
 * expected extras come from the second message, not from the first (which has an extra field) or
 * from the last.
 */
package com.garsadex.trigger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteUpdateBroadcastTest {
	@Test
	public void oneBroadcastToTheWorkAppAboutASecondLater() {
		SQLiteUpdateBroadcast.notifyMessage("delete@/data/a.db@x");
		SQLiteUpdateBroadcast.notifyMessage("insert@/data/a.db");
		SQLiteUpdateBroadcast.notifyMessage("update@/data/a.db");
		ShadowLooper looper = null;
		// The worker looper is found by thread name, so renaming that thread leaves looper null
		// and fails below.
		for (Looper each : ShadowLooper.getAllLoopers()) {
			if (each.getThread().getName().equals("SQLiteUpdateThread")) {
				looper = shadowOf(each);
			}
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Nothing may be sent within 900 of looper time.
		looper.idleFor(Duration.ofMillis(900));
		assertEquals(0, sent.size());
		// After 1100 in total exactly one broadcast must have gone out, so the delay lies between
		// those two marks.
		looper.idleFor(Duration.ofMillis(200));
		assertEquals(1, sent.size());
		Intent intent = sent.get(0);
		assertEquals("com.garsadex.vpn.client.awork", intent.getPackage());
		assertEquals("com.garsadex.vpn.sqlitedatabase.update", intent.getAction());
		// "insert@/data/a.db" splits at "@" into the type and path extras.
		assertEquals("insert", intent.getStringExtra("type"));
		assertEquals("/data/a.db", intent.getStringExtra("path"));
	}
}
