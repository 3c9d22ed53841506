package com.garsadex.sec.share;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

class ResolverTarget {
	ResolveInfo resolveInfo;
	Drawable icon;
}
