package com.garsadex.sec.share;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;

public class ResolverActivity extends Activity {
	BaseAdapter adapter;

	Drawable loadIconFor(ResolveInfo info) {
		return null;
	}
}
