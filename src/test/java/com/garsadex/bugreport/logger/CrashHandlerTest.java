/*
 * Tests crash logging. External storage is mounted and the default handler records the throwable
 * and throws, so the crashing thread ends and can be joined. An uncaught exception must leave one
 * new crash file cut to 25600 bytes that still holds the stack trace. A restart of Log must then
 * delete the oldest crash files until ten remain.
 */
package com.garsadex.bugreport.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	/**
	 * Holds the throwables PlatformHandler received; it is static, so it grows across tests in
	 * this class.
	 */
	static final List<Throwable> ended = new ArrayList<Throwable>();

	static class ProcessEnded extends Error {
	}

	/** Android's own default handler ends the process and never returns; here it ends the thread. */
	static class PlatformHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			ended.add(e);
			throw new ProcessEnded();
		}
	}

	static class Crash implements Runnable {
		@Override
		public void run() {
			// A 30000-character message makes the report longer than the 25600 bytes the file is
			// expected to be cut to.
			char[] text = new char[30000];
			Arrays.fill(text, 'x');
			throw new IllegalStateException(new String(text));
		}
	}

	@BeforeClass
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread.setDefaultUncaughtExceptionHandler(new PlatformHandler());
	}

	@Test
	public void uncaughtExceptionLeavesACrashFileTrimmedToSizeAndOldOnesGo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(Log.getCrashDir());
		String prefix = "crash-" + app.getPackageName() + "--";
		// Creates eleven old files dated 20000110 to 20000120. With the new crash there are
		// twelve, and sorting puts the new one last.
		for (int i = 10; i < 21; i++) {
			assertTrue(new File(dir, prefix + "200001" + i + "-000000.log").createNewFile());
		}
		Thread thread = new Thread(new Crash());
		thread.start();
		thread.join();
		// One recorded throwable shows the crash reached the default handler set in device.
		assertEquals(1, ended.size());
		String[] names = dir.list();
		Arrays.sort(names);
		assertEquals(12, names.length);
		File crash = new File(dir, names[11]);
		assertEquals(25600, crash.length());
		String text = LogTest.read(crash);
		// The kept part starts with the message and still holds the Crash.run frame.
		assertTrue(text.startsWith("xxx") && text.contains("at com.garsadex.bugreport.logger.CrashHandlerTest$Crash.run("));

		// A restart leaves ten files: the two oldest, 20000110 and 20000111, go, and the new crash
		// stays last.
		LogTest.restart(app);
		names = dir.list();
		Arrays.sort(names);
		assertEquals(10, names.length);
		assertFalse(Arrays.asList(names).contains(prefix + "20000111-000000.log"));
		assertEquals(crash.getName(), names[9]);
	}
}
