package com.garsadex.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * STAND-IN for the content provider of the work app (aWork client),
 * content://com.garsadex.vpn.client.authinfo, which can't be had: it answers every call WorkConfig
 * makes from the work app's state kept here (its VPN line, login, L3VPN switch, session, account,
 * rank, lock and last hidden time), which tests set. Nothing set: the work app has no line, as if
 * it were not installed.
 */
public class WorkAuthInfoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.garsadex.vpn.client.authinfo";

    public static String inputVpnUrl;
    public static String selectedVpnUrl;
    public static boolean loggedIn;
    public static boolean l3vpnEnabled;
    public static String twfId;
    public static String user;
    public static String password;
    public static String certPassword;
    public static String authorRank;
    public static boolean inWorkArea;
    public static String lockPassword;
    public static int maxUnlockWrongTimes;
    public static int unlockWrongTimes;
    public static long lastHiddenTime;

    static {
        reset();
    }

    /** The work app as just installed: no line, not logged in. */
    public static synchronized void reset() {
        inputVpnUrl = null;
        selectedVpnUrl = null;
        loggedIn = false;
        l3vpnEnabled = false;
        twfId = null;
        user = null;
        password = null;
        certPassword = null;
        authorRank = null;
        inWorkArea = true;
        lockPassword = null;
        maxUnlockWrongTimes = 5;
        unlockWrongTimes = 0;
        lastHiddenTime = 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        synchronized (WorkAuthInfoProvider.class) {
            Bundle b = new Bundle();
            switch (method) {
                case "get_all_vpn_url":
                    if (inputVpnUrl != null) {
                        b.putString("key.string.input_vpn_url", inputVpnUrl);
                        b.putString("key.string.selected_vpn_url", selectedVpnUrl);
                    }
                    return b;
                case "get_login_info":
                    b.putBoolean("key.boolean.vpn_logined", loggedIn);
                    b.putBoolean("key.boolean.l3vpn_enable", l3vpnEnabled);
                    return b;
                case "get_twf_id":
                    b.putString("key.string.twf_id", loggedIn && twfId != null ? twfId : "");
                    return b;
                case "get_vpn_account":
                    b.putString("key.string.vpn_user", user);
                    b.putString("key.string.vpn_password", password);
                    b.putString("key.string.vpn_cert", certPassword);
                    return b;
                case "get_author_info":
                    b.putString("key.int.author.rank", authorRank);
                    return b;
                case "get_lock_info":
                    b.putBoolean("key.boolean.in_workarea", inWorkArea);
                    b.putString("key.string.lock_password", lockPassword);
                    b.putInt("key.int.max_unlock_wrong_times", maxUnlockWrongTimes);
                    b.putInt("key.int.unlock_wrong_times", unlockWrongTimes);
                    return b;
                case "get_last_hidden_time":
                    b.putLong("key.long.last_hidden_time", lastHiddenTime);
                    return b;
                case "inc_unlock_wrong_times":
                    unlockWrongTimes++;
                    b.putInt("key.int.result", 0);
                    return b;
                case "reset_unlock_wrong_times":
                    unlockWrongTimes = 0;
                    b.putInt("key.int.result", 0);
                    return b;
                case "update_last_hidden_time":
                    lastHiddenTime = System.currentTimeMillis();
                    b.putInt("key.int.result", 0);
                    return b;
                default:
                    return null;
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
