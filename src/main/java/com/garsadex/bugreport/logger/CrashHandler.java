/*
 * Handles any uncaught exception by logging it, then, when external storage is mounted, flushing
 * the native log and writing a crash file named crash-<process>--<stamp>.log into Log.crashDir.
 * The file holds a logcat dump, or the bare stack trace if the dump fails. It is then cut to its
 * last 25600 bytes. The crash is forwarded to the previous default handler before the process
 * exits. Without mounted storage it only forwards the crash and does not exit.
 */
package com.garsadex.bugreport.logger;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Crash Handler, handle the exception by default.
 *
 */
class CrashHandler implements Thread.UncaughtExceptionHandler
{
	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		assert Log.processName != null;
		Log.error(Log.class.getSimpleName(), Log.processName + "has crashed. \n", e);
		//make sure storage card exist.
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// Only the mounted-storage branch calls System.exit; here control returns after
		// forwarding.
		if (!sdCardExist) {
			Log.dispatchUncaught(t, e);
		} else {
			Log.flushLog();


			BufferedWriter output = null;
			try {
				String fileName = Log.processName.replace(':', '-');
				String crashDir = Log.crashDir;
				String timestampStr = Log.fileNameFormat.format(new Date());
				// For process com.x:remote this yields crash-com.x-remote--<yyyyMMdd-HHmmss>.log,
				// the prefix that Log.trimCrashLogs later matches.
				fileName = "crash-" + fileName.replace(':', '-') + "--" + timestampStr +".log";

				// A failed logcat dump or an empty file falls back to writing just the stack trace
				// to the same name.
				if (!Log.dumpLogcat(crashDir, fileName)) {
					Log.warn(Log.class.getSimpleName(), "writeCrashLog failed.");

					File file =  new File(crashDir + fileName);

					if (!file.exists() &&  !file.createNewFile())
					{
						Log.error(Log.class.getSimpleName(), "file " + file.getAbsolutePath() + " create failed.");
						Log.dispatchUncaught(t, e);
						System.exit(-1);
						return;
					}

					try {
						output = new BufferedWriter(new FileWriter(file));
						output.write(Log.getStackTraceString(e));
						output.flush();
						Log.info(Log.class.getSimpleName(), "output.write");
					} catch (IOException writeException) {
						writeException.printStackTrace();
					}
				}

				// keep at most the last 25600 bytes of the crash log
				Log.truncateFile(crashDir,fileName,25600);

				// The earlier handler runs first, and exit(-1) then ends the process whether or
				// not that handler returns.
				Log.dispatchUncaught(t, e);
				System.exit(-1);
			} catch (Exception handlerException) {
				Log.error(Log.class.getSimpleName(), "uncaughtException. ", handlerException);
				Log.dispatchUncaught(t, e);
				System.exit(-1);
				return;
			} finally {

				if (output != null) {
					try {
						output.close();
					} catch (IOException closeException) {
						closeException.printStackTrace();
					}
				}
			}
		}
	}

}
