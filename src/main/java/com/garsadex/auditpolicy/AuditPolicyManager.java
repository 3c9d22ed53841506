/*
 * Process-wide singleton that mirrors an audit policy and keyword list from a content provider
 * into the native auth_forward library, where the text filtering itself runs. init reads keywords
 * and then the policy once, and reload later re-reads only the keywords. Audit and filtering are
 * two flags, and filtering can be on only while audit is on. isFilterActive needs both flags.
 */
package com.garsadex.auditpolicy;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garsadex.bugreport.logger.Log;

public class AuditPolicyManager implements AuditFilter {
	static {
		// Runs during class initialisation before the instance field below is created, so the
		// native methods are bound before any call.
		System.loadLibrary("auth_forward");
	}

	/**
	 * Both flags stay true until loadPolicy reads provider rows; only the audit flag is passed to
	 * native code, and the filter flag only affects isFilterActive.
	 */
	private boolean auditEnabled = true;
	private boolean filterEnabled = true;

	private native void setEnableAudit(boolean enable);

	private native void updateKeywords(String keywords);

	private native String getFilterText(String srcText);

	private static AuditPolicyManager instance = new AuditPolicyManager();

	private boolean initialized = false;
	/**
	 * Set by init and needed by loadKeywords, loadPolicy and reload; calling any of them before
	 * init dereferences a null context.
	 */
	private Context context = null;

	private AuditPolicyManager() {
	}

	public static AuditPolicyManager getInstance() {
		return instance;
	}

	private Uri buildUri(String name) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		// Each table is a path segment under this fixed provider authority, for example
		// audit.keywords or audit.policy.
		builder.authority("com.garsadex.vpn.client.auditpolicy");
		builder.appendPath(name);
		return builder.build();
	}

	@Override
	public String filterText(String srcText) {
		return getFilterText(srcText);
	}

	public void init(Context ctx) {
		// A second init is ignored even when given another context, so the first context and the
		// loaded state are kept.
		if (initialized) {
			Log.info("AuditPolicyManager", "AuditPolicyManager is already init, noting todo.");
			return;
		}

		this.context = ctx;
		loadKeywords();
		loadPolicy();

		initialized = true;
	}

	public void setAuditEnabled(boolean enable) {
		this.auditEnabled = enable;
		setEnableAudit(auditEnabled);

		// Turning audit off also forces filtering off, so turning audit back on later leaves
		// filtering off until setFilterEnabled(true) is called.
		if (!auditEnabled) {
			setFilterEnabled(false);
		}

		Log.info("AuditPolicyManager", "set enable audit to "+auditEnabled);
	}

	public void setFilterEnabled(boolean enable) {
		// Only an enable request is refused while audit is off; disabling always goes through.
		if ((!auditEnabled) && enable) {
			Log.error("AuditPolicyManager", "try enable key word filter, but audit is not enable");
			return;
		}

		this.filterEnabled = enable;
		Log.info("AuditPolicyManager", "set enable filterEnabl to "+filterEnabled);
	}

	@Override
	public boolean isFilterActive() {
		return auditEnabled && filterEnabled;
	}

	@Override
	public boolean reload() {
		loadKeywords();

		// Returns true even when the query gives no cursor and nothing is loaded.
		return true;
	}

	public void loadKeywords() {
		Cursor cur = context.getContentResolver().query(buildUri("audit.keywords"), null, null, null, null);
		// A null cursor, as ContentResolver returns when the provider cannot be reached, is logged
		// and leaves the native keywords as they were.
		if (cur  == null) {
			Log.warn("AuditPolicyManager", "Cursor is failed.");
			return;
		}

		try {
			// Each row's keywords string goes to native code in row order; a missing column throws
			// from getColumnIndexOrThrow, and the finally block still closes the cursor.
			while (cur.moveToNext()) {
				String keywords = cur.getString(cur.getColumnIndexOrThrow("keywords"));
				updateKeywords(keywords);
			}
		} finally {
			cur.close();
		}
	}

	public void loadPolicy() {
		Cursor cur = context.getContentResolver().query(buildUri("audit.policy"), null, null, null, null);
		if (cur  == null) {
			Log.warn("AuditPolicyManager", "Cursor is failed.");
			return;
		}

		try {
			// With several policy rows the last row's values win; with no rows the current flags
			// remain and native audit is not updated.
			while (cur.moveToNext()) {
				int auditEnableIndex  = cur.getColumnIndexOrThrow("enable");
				int filterEnableIndex = cur.getColumnIndexOrThrow("filter_enable");
				auditEnabled  = (cur.getInt(auditEnableIndex) != 0);
				filterEnabled = (cur.getInt(filterEnableIndex) != 0);
				setEnableAudit(auditEnabled);
				Log.info("AuditPolicyManager", "Audit Enable is "+auditEnabled+" filterEanble is "+filterEnabled);
			}
		} finally {
			cur.close();
		}
	}
}
