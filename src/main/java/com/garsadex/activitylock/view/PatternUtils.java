package com.garsadex.activitylock.view;

import java.util.List;

public class PatternUtils {
	public static String serialize(List pattern) {
		return null;
	}
}
