/*
 * Turns a list of cell indices into a digit string, e.g. [0, 4, 8] becomes "048", using each
 * element's toString.
 */
package com.garsadex.activitylock.view;

import java.util.List;

public class PatternUtils {
	/** The cells (0..8, row by row) of a drawing as one digit each, in drawing order. */
	public static String serialize(List pattern) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.size(); i++) {
			sb.append(pattern.get(i));
		}
		return sb.toString();
	}
}
