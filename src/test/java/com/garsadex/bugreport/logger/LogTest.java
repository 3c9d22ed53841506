/*
 * Checks the process log file on external storage across a simulated restart. restart resets Log's
 * private initialized flag and logLevel by reflection and calls Log.init again, as a new process
 * would. read and restart are also used by CrashHandlerTest.
 */
package com.garsadex.bugreport.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.garsadex.activity.EasyappUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
	@BeforeClass
	public static void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "utf-8");
	}

	/** A new process: Log's statics as the class starts them. */
	static void restart(Application app) throws Exception {
		// Clearing initialized lets init run again, and logLevel goes back to VERBOSE, so the
		// level in force afterwards is the one init sets.
		Field initialized = Log.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
		Field level = Log.class.getDeclaredField("logLevel");
		level.setAccessible(true);
		level.set(null, android.util.Log.VERBOSE);
		Log.init(app);
	}

	@Test
	public void logFileHoldsTheAppsLinesAtTheSavedLevelAcrossARestart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		File file = new File(Environment.getExternalStorageDirectory(), "garsadex/" + pkg + "/process/" + pkg + ".log");
		Log.info("LogTest", "info at the first start");
		// Level 2 is saved. The line logged before this call must be absent from the file, and the
		// next info line present.
		Log.saveLogLevel(app, 2);
		Log.info("LogTest", "info once the level changed");
		restart(app);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, EasyappUtil.class.getName());
		Robolectric.buildActivity(EasyappUtil.class, main).setup();
		// After the restart, debug is expected to fall below the saved level and be dropped.
		Log.debug("LogTest", "debug below the level");
		String text = read(file);
		assertFalse(text.contains("info at the first start"));
		assertTrue(text.contains("info once the level changed"));
		// Lines carry a padded level tag plus the caller's class, method and line, as written from
		// EasyappUtil.onCreate.
		assertTrue(text.contains("[INFO ] ") && text.contains("[EasyappUtil] [EasyappUtil:onCreate:"));
		assertFalse(text.contains("debug below the level"));
	}
}
