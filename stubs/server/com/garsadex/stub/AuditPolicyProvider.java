package com.garsadex.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the VPN client app's audit policy provider, content://com.garsadex.vpn.client.auditpolicy:
 * path audit.keywords gives one row per keyword (column keywords), path audit.policy one row with
 * the audit switch (enable) and the keyword filter switch (filter_enable). It answers from its own
 * state, which tests set.
 */
public class AuditPolicyProvider extends ContentProvider {
    public static final String AUTHORITY = "com.garsadex.vpn.client.auditpolicy";

    public static final List<String> keywords = new ArrayList<String>();
    public static int enable = 1;
    public static int filterEnable = 1;

    static {
        keywords.add("secret");
        keywords.add("机密");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getLastPathSegment();
        if ("audit.keywords".equals(path)) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"keywords"});
            for (String word : keywords) {
                cursor.addRow(new Object[] {word});
            }
            return cursor;
        }
        if ("audit.policy".equals(path)) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"enable", "filter_enable"});
            cursor.addRow(new Object[] {enable, filterEnable});
            return cursor;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
