/*
 * Accepts a file when its name starts with the prefix and ends with the suffix. Log.trimFiles uses
 * it to select one process's crash files in the crash directory.
 */
package com.garsadex.bugreport.logger;

import java.io.File;
import java.io.FileFilter;

/**
 * FileFilter, filter by prefix and suffix
 *
 */

final class PrefixSuffixFileFilter implements FileFilter {
	final String prefix;
	final String suffix;

	PrefixSuffixFileFilter(String prefix, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}

	@Override
	public boolean accept(File file) {
		String fileName = file.getName();
		return fileName.startsWith(prefix) && fileName.endsWith(suffix);
	}
}
