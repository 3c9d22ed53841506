/*
 * Static logging front end over a native library: each level method checks logLevel, builds a line
 * with pid, level, time, tag and the caller's class, method and line, and passes it to nativeLog.
 * init must run with a Context first. It records process identity, puts CrashHandler in front of
 * an existing default handler, and, with mounted external storage, creates process and crash
 * directories, opens the native log file, applies the saved level, prunes old crash files and
 * writes device info. CrashHandler reads processName, crashDir and fileNameFormat and calls
 * flushLog, dumpLogcat, truncateFile and dispatchUncaught.
 */
package com.garsadex.bugreport.logger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日志打印类
 * */
public class Log {

	// levels passed to the native logger: 1 debug, 2 info, 3 warn, 4 error
	private static int logLevel = android.util.Log.VERBOSE;
	/**
	 * Replaced with the system line separator during init.
	 */
	private static String lineSeparator = "\n";

	/**
	 * Null until init; also null if getProcessName finds no process with this pid.
	 */
	static String processName = null;
	private static String packageName = null;
	/**
	 * Printed first in every formatted line; -1 until init runs.
	 */
	private static int pid = -1;

	/**
	 * SimpleDateFormat is not thread-safe, and its only user, formatLog, is synchronized.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Fixed-width digits make lexical name order equal time order, which trimFiles relies on.
	 */
	static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
	private static String processLogDir = null;
	/**
	 * Ends with '/'; set only by an init that found mounted storage, otherwise null.
	 */
	static String crashDir = null;
	private static String baseDir = null;

	/**
	 * Set only after a mounted-storage init, so init reruns on later calls if storage was absent.
	 */
	private static boolean initialized = false;
	/**
	 * Default handler found at init time; dispatchUncaught forwards crashes to it.
	 */
	private static Thread.UncaughtExceptionHandler previousHandler = null;

	static {
		// The native methods below bind to this library, loaded when the class is first
		// initialized.
		System.loadLibrary("garsadex_logger");
	}

	public static String getDeviceInfo() {
		return String.format("Android version: %s(%s), API: %d\nManufacturer:    %s\nModel:           %s\nProduct:         %s\nID:              %s\nBoard/CPU:       %s/%s\n",
			android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.INCREMENTAL,
			android.os.Build.VERSION.SDK_INT, android.os.Build.MANUFACTURER,
			android.os.Build.MODEL, android.os.Build.PRODUCT,
			android.os.Build.ID, android.os.Build.BOARD,android.os.Build.CPU_ABI);
	}

	private static native boolean initLogFile(String logfile, int level);

	static native void flushLog();

	private static native void nativeLog(int level, String tag, String msg);

	private static native void setLogLevel(int level);

	private static synchronized String formatLog(String level, String tag, String msg, StackTraceElement stack) {
		String timestamp = dateFormat.format(new Date());
		String className = stack.getClassName();
		className = className.substring(className.lastIndexOf('.')+1);
		return String.format(Locale.CHINA, "[%d] [%-5s] [%s] [%s] [%s:%s:%d] %s\n",
			pid, level, timestamp, tag, className, stack.getMethodName(), stack.getLineNumber(), msg);
	}

	/**
	 * Null gives a fixed placeholder text instead of throwing.
	 */
	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "unknown exception";
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	public static void init(Context context) {
		if (!initialized) {
			pid = android.os.Process.myPid();
			processName = getProcessName(context);
			packageName = context.getPackageName();

			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			// A CrashHandler is installed only when a different default handler already exists;
			// with no default handler set, none is installed.
			if (current != null &&!(current instanceof CrashHandler ))
			{
				previousHandler = current;
				android.util.Log.i(Log.class.getSimpleName(), "handler:"+current+" "+current.getClass().getName());

				Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
			}

			lineSeparator = System.getProperty("line.separator");

			boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			if (!sdCardExist) {
				Log.error(Log.class.getSimpleName(), "no sdcard.");
			} else {
				try {
					String fileName = processName.replace(':', '-');
					baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garsadex/" + packageName;
					processLogDir = baseDir +"/"+"process"+"/";
					crashDir = baseDir +"/"+"crash"+"/";
					String logFile = processLogDir + fileName + ".log";
					ensureDir(processLogDir);
					ensureDir(crashDir);
					// The replacement applies to the whole path, after the directories were
					// already created.
					logFile = logFile.replace(':', '_');

					logLevel = getSavedLogLevel(context);

					// The file is opened with level 0, and setLogLevel then applies the saved
					// threshold.
					initLogFile(logFile, 0);
					setLogLevel(logLevel);

					trimCrashLogs();

					trimCrashDumps();

					writeDeviceInfo();

				} catch (Exception e) {
					e.printStackTrace();
				}

				info(Log.class.getSimpleName(), "log init finish");
				initialized = true;
			}
		}
	}

	public static void saveLogLevel(Context context, int level) {
		// Clamps to 0..4, so -2 becomes 0 and 9 becomes 4; the clamped value goes to the native
		// side and is stored for getSavedLogLevel.
		logLevel = level < 0 ? 0 : (level > 4 ? 4 : level);
		setLogLevel(logLevel);
		SharedPreferences.Editor editor = context.getSharedPreferences("Log.Level", Context.MODE_PRIVATE).edit();
		editor.putInt("Log.last.Level", logLevel);
		editor.apply();
	}

	private static void closeQuietly(OutputStream os) {
		if (os != null)
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public static void error(String tag, String format) {
		if (logLevel <= 4) {
			// Index 0 of the new stack trace is this method, so index 1 is the caller whose class,
			// method and line appear in the output.
			nativeLog(4, tag, formatLog("ERROR", tag, format, new Throwable().getStackTrace()[1]));
		}
	}

	public static void error(String tag, String format, Throwable e) {
		if (logLevel <= 4) {
			// The full stack trace text is appended directly after the message with no separator.
			nativeLog(4, tag, formatLog("ERROR", tag, format + getStackTraceString(e), new Throwable().getStackTrace()[1]));
		}

	}

	public static void error(String tag, String format, Object...args) {
		if (logLevel <= 4) {
			// The message passes through String.format, so a literal '%' must be escaped in this
			// overload.
			nativeLog(4, tag, formatLog("ERROR", tag, String.format(format, args), new Throwable().getStackTrace()[1]));
		}
	}

	static void dispatchUncaught(Thread t, Throwable e) {
		// With no previous handler, the crash is not forwarded anywhere.
		if (previousHandler != null) {
			previousHandler.uncaughtException(t, e);
		}
	}

	/**
	 * Returns true if the path is already a directory or mkdirs created it; returns false for an
	 * existing non-directory, a failed mkdirs or an exception.
	 */
	public static boolean ensureDir(String filepath) {
		info(Log.class.getSimpleName(), "createdir path:"+filepath);

		boolean result = true;
		assert filepath != null;
		File file = new File(filepath);
		try {
			if (!file.exists()) {
				error(Log.class.getSimpleName(), "file " + filepath + " not exist.");
				result = file.mkdirs();
				if (!result) {
					error(Log.class.getSimpleName(), "mkdirs %s failed.", filepath);
				}
			} else if (!file.isDirectory()) {
				error(Log.class.getSimpleName(), "file already exist.but not directory.");
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result  = false;
		}
		return result;

	}

	public static String getCrashDir()
	{
		return crashDir;

	}

	/**
	 * Scans the running app processes for this pid and returns null when none matches.
	 */
	public static String getProcessName(Context cxt) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	public static void warn(String tag, String format) {
		if (logLevel <= 3) {
			nativeLog(3, tag, formatLog("WARN", tag, format, new Throwable().getStackTrace()[1]));
		}
	}

	// keeps only the newest keepCount files (by name) with the given prefix and suffix in the crash dir
	private static void trimFiles(String prefix, String suffix, int keepCount) {
		if ((!TextUtils.isEmpty(prefix)) && (!TextUtils.isEmpty(suffix))) {
			File dirFile = new File(crashDir);
			if (dirFile.isDirectory()) {
				PrefixSuffixFileFilter filter = new PrefixSuffixFileFilter(prefix, suffix);
				File[] fileArray = dirFile.listFiles(filter);
				if ((fileArray != null) && fileArray.length != 0) {
					info(Log.class.getSimpleName(), suffix + " file list size:" + fileArray.length);
					// Example: with 12 matching files and keepCount 10, the 2 lowest names are
					// deleted.
					if (fileArray.length > keepCount) {
						List<File> fileList = new ArrayList<File>();
						Collections.addAll(fileList, fileArray);
						// Ascending by name; both callers' names embed the yyyyMMdd-HHmmss stamp
						// after a fixed prefix, so the first entries are the oldest.
						Collections.sort(fileList, new FileNameComparator());
						int toDeleteCount = fileList.size() - keepCount;

						info(Log.class.getSimpleName(), "clear " + toDeleteCount + " " + suffix + " file.");
						for (int i = 0; i < toDeleteCount; i++)
							fileList.get(i).delete();
					}
				}
			}
		} else {
			error(Log.class.getSimpleName(), "args is null.");
		}
	}

	public static void warn(String tag, String format, Throwable e) {
		if (logLevel <= 3) {
			nativeLog(3, tag, formatLog("WARN", tag, format + getStackTraceString(e), new Throwable().getStackTrace()[1]));
		}
	}

	public static void info(String tag, String format, Object...args) {
		if (logLevel <= 2) {
			nativeLog(2, tag, formatLog("INFO", tag, String.format(format, args), new Throwable().getStackTrace()[1]));
		}
	}

	/**
	 * logcat -d dumps the current buffer and exits, -f writes it to outpath, and waitFor blocks
	 * until that finishes. Success means only a non-empty file at outpath, so an exec error yields
	 * false.
	 */
	private static boolean writeLogcat(String outpath) {
		try {
			File file = new File(outpath);
			// Removing the old file first keeps a stale file from counting as success.
			if (file.exists())
				file.delete();

			String[] cmdline = new String[] { "logcat", "-d", "-v", "threadtime", "-f", outpath };
			Runtime.getRuntime().exec(cmdline).waitFor();
		} catch (Exception e) {
			error(Log.class.getSimpleName(), "writeLogcat failed.", e);
		}

		File outfile = new File(outpath);
		return outfile.exists() && outfile.length() > 0;
	}

	/**
	 * Defaults to 3, which lets warn and error through but drops info and debug.
	 */
	public static int getSavedLogLevel(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Log.Level", Context.MODE_PRIVATE);
		if (sp.contains("Log.last.Level")) {
			return sp.getInt("Log.last.Level",3);
		}
		return 3;
	}

	public static void info(String tag, String format) {
		if (logLevel <= 2) {
			nativeLog(2, tag, formatLog("INFO", tag, format, new Throwable().getStackTrace()[1]));
		}
	}

	// force the size of the inputFile and save the rest buffer
	static void truncateFile(String path, String inputFile, int size) throws IOException {

		String destpath=path+"/"+inputFile;
		File file=new File(destpath);
		// Files at or under size are left untouched.
		if (file.length()>size)
		{
			String tmpPath=path+"/"+"tmp_"+System.currentTimeMillis();
			File tmpFile= new File(tmpPath);
			// The original is moved aside so its tail can be copied back under the original name.
			file.renameTo(tmpFile);

			File destFile=new File(destpath);
			if (!destFile.exists()) destFile.createNewFile();
			RandomAccessFile src=new RandomAccessFile(tmpPath,"r");

			// Example: a 30000-byte file with size 25600 seeks to offset 4400 and copies the last
			// 25600 bytes.
			long offset=src.length()-size;

			if (offset<0) offset=0;
			src.seek(offset);

			byte[] block=new byte[1024];
			int	bytesRead;

			FileOutputStream dst=new FileOutputStream(destFile);

			while((bytesRead=src.read(block))!=-1)
			{
				dst.write(block,0,bytesRead);
			}
			dst.flush();
			dst.close();
			src.close();

			if (tmpFile.exists()) {
				tmpFile.delete();
			}

		}
	}

	public static void info(String tag, String format, Throwable e) {
		if (logLevel <= 2) {
			nativeLog(2, tag, formatLog("INFO", tag, format + getStackTraceString(e), new Throwable().getStackTrace()[1]));
		}
	}

	public static void debug(String tag, String format) {
		if (logLevel <= 1) {
			nativeLog(1, tag, formatLog("DEBUG", tag, format, new Throwable().getStackTrace()[1]));
		}
	}

	public static void debug(String tag, String format, Throwable e) {
		if (logLevel <= 1) {
			nativeLog(1, tag, formatLog("DEBUG", tag, format + getStackTraceString(e), new Throwable().getStackTrace()[1]));
		}
	}


	/**
	 * Builds path/fileName and reports whether logcat produced a non-empty file there.
	 */
	static boolean dumpLogcat(String path,String fileName)
	{
		return writeLogcat(path+"/"+fileName);

	}



	/**
	 * An existing deviceinfo.txt is left as is, so the info is written only on the first init with
	 * storage.
	 */
	private static void writeDeviceInfo() {

		File deviceInfo = new File(processLogDir + "deviceinfo.txt");
		if (!deviceInfo.exists()) {
			OutputStream output = null;
			try {
				output = new FileOutputStream(deviceInfo);
				output.write(getDeviceInfo().getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(output);
			}
		}
	}



	private static void trimCrashLogs() {
		// Same prefix CrashHandler uses for crash files; keeps the ten highest-named .log files.
		String filePrefix = "crash-" + processName.replace(':', '-') + "--";
		trimFiles(filePrefix, ".log", 10);
	}

	private static void trimCrashDumps() {
		// Same prefix with the .dmp suffix; keeps the five highest-named dumps.
		String filePrefix = "crash-" + processName.replace(':', '-') + "--";
		trimFiles(filePrefix, ".dmp", 5);
	}
}
