/*
 * Pairs a resolved share target with its icon, which stays null until a task loads it.
 */
package com.garsadex.sec.share;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One share target listed by ResolverActivity; its icon is loaded later by ResolveListTask or
 * ResolveIconTask.
 */
class ResolverTarget {
	ResolveInfo resolveInfo;
	Drawable icon;

	ResolverTarget(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}
}
