/*
 * Static helpers that read the session file path from ConfigStore under Settings_SessionFile,
 * passing a fallback name as the default, and then either delete that file or report whether it
 * exists.
 */
package com.garsadex.auth;

import java.io.File;

import com.garsadex.ssl.vpn.common.ConfigStore;

/**
 * 此类提供针对会话文件的操作工具方法
 * 
 */
public class SessionFileUtil {
	/**
	 * 清除会话文件
	 */
	public static void clearSessionFile() {
		String fileName = (String) ConfigStore.getInstance().get(
				"Settings_SessionFile", "com.garsadex.easyapp.not_exist");
		// A relative path such as the fallback resolves against the process working directory.
		File sessionFile = new File(fileName);
		if (sessionFile.exists()) {
			sessionFile.delete();
		}
	}

	/**
	 * 判断会话文件是否存在
	 * 
	 * @return 是否存在
	 */
	public static boolean hasSessionFile() {
		String fileName = (String) ConfigStore.getInstance().get(
				"Settings_SessionFile", "com.garsadex.easyapp.not_exist");
		File sessionFile = new File(fileName);
		return sessionFile.exists();
	}
}
