/*
 * Orders File objects by plain file name with String.compareTo; compare casts both arguments to
 * File.
 */
package com.garsadex.bugreport.logger;

import java.io.File;
import java.util.Comparator;

/**
 * Compares files by name, without null checks.
 */
final class FileNameComparator implements Comparator {
	public int compareFileNames(File o1, File o2) {
		return o1.getName().compareTo(o2.getName());
	}

	public int compare(Object o1, Object o2) {
		return compareFileNames((File)o1, (File)o2);
	}
}
