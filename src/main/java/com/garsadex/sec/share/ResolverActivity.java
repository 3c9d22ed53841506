/*
 * Takes the nested intent and asks the package manager for every activity that can handle it. It
 * keeps those that are exported, or belong to the caller, and whose app declares SDK_META_DATA.
 * With targets, it shows a title above a list and starts one ResolveListTask per target. A click
 * copies the share intent, aims it at the chosen activity, starts it and closes this chooser.
 */
package com.garsadex.sec.share;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.ReflectionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's share chooser. It lists the targets of the share intent (EXTRA_INTENT) that are apps
 * carrying the SDK (the injected meta-data AuthManager also reads) and that the calling package may
 * start; the chosen one gets the share. With no such target, DisallowShareActivity refuses.
 */
public class ResolverActivity extends Activity {
	/**
	 * Only the key's presence is checked, never its value.
	 */
	static final String SDK_META_DATA = "com.garsadex.inject.easyapp_sdk_version";
	static final String TITLE = "Share with";

	BaseAdapter adapter;
	/**
	 * Raw list of ResolverTarget, filled once in onCreate before the list is built.
	 */
	final List targets = new ArrayList();
	private Intent shareIntent;

	static boolean isSdkApp(PackageManager pm, String packageName) {
		try {
			// Without GET_META_DATA, metaData is not filled in; an app that cannot be found counts
			// as not carrying the SDK.
			ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			return info.metaData != null && info.metaData.containsKey(SDK_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareIntent = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		// Without a nested intent there is nothing to share, so the activity closes at once.
		if (shareIntent == null) {
			finish();
			return;
		}
		String caller = findCallingPackage();
		PackageManager pm = getPackageManager();
		// Flags 0 returns all matching activities, not only those in the default category.
		List<ResolveInfo> infos = pm.queryIntentActivities(shareIntent, 0);
		for (ResolveInfo info : infos) {
			ActivityInfo ai = info.activityInfo;
			// A non-exported activity is kept only when it belongs to the caller's own package; a
			// null caller keeps only exported ones.
			if ((ai.exported || ai.packageName.equals(caller)) && isSdkApp(pm, ai.packageName)) {
				targets.add(new ResolverTarget(info));
			}
		}
		Log.info("ResolverActivity", "caller " + caller + ", " + targets.size() + " of " + infos.size() + " targets allowed");
		if (targets.isEmpty()) {
			startActivity(new Intent(this, DisallowShareActivity.class));
			finish();
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(TITLE);
		// Padding is 16 raw pixels, not dp.
		title.setPadding(16, 16, 16, 16);
		layout.addView(title);
		ListView list = new ListView(this);
		adapter = new ResolverAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new TargetClickListener(this));
		layout.addView(list);
		setContentView(layout);
		// One task per target, started after the adapter is set on the list.
		for (int i = 0; i < targets.size(); i++) {
			new ResolveListTask(this).execute((ResolverTarget) targets.get(i));
		}
	}

	/** The package set on the intent by the share hook, else the one that launched this activity. */
	private String findCallingPackage() {
		// When the intent carries no package, this activity's record is looked up in
		// ActivityThread.mActivities by its token and passed to CallingPackageHelper. Any failure
		// is logged and leaves caller as it was, possibly null or empty.
		String caller = CallingPackageHelper.getCallingPackage(getIntent());
		if (TextUtils.isEmpty(caller)) {
			try {
				Map records = (Map) ReflectionHelper.getFieldValue("android.app.ActivityThread", "mActivities",
						ActivityThread.currentActivityThread());
				caller = new CallingPackageHelper(this, ActivityManager.getService()).resolveCallingPackage(
						new ActivityClientRecordCompat(records.get(getActivityToken())));
			} catch (Exception e) {
				Log.error("ResolverActivity", "calling package not found", e);
			}
		}
		return caller;
	}

	Drawable loadIconFor(ResolveInfo info) {
		return info.loadIcon(getPackageManager());
	}

	void startTarget(ResolverTarget target) {
		// The copy keeps the intent's action, data, type and extras while an explicit component
		// makes the chosen target its only receiver.
		Intent intent = new Intent(shareIntent);
		intent.setComponent(new ComponentName(target.resolveInfo.activityInfo.packageName,
				target.resolveInfo.activityInfo.name));
		startActivity(intent);
		// Finishing after the start keeps the chooser out of the back stack.
		finish();
	}
}
