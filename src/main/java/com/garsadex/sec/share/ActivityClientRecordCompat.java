/*
 * Reads the token, intent and referrer of an ActivityThread.ActivityClientRecord through
 * reflection, one wrapped record per instance. The fields are looked up once in the static block
 * and shared by all instances. Each getter reads its field from the wrapped record, and when the
 * read fails it logs the error and returns null.
 */
package com.garsadex.sec.share;

import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.garsadex.bugreport.logger.Log;

import java.lang.reflect.Field;

public class ActivityClientRecordCompat {

    /**
     * Stays null when the static lookup failed; reading through a null field throws, and the
     * getter's catch turns that into a null result.
     */
    private static final Field tokenField;
    private static final Field intentField;
    private static final Field referrerField;

    static {
        Field f_token = null;
        Field f_intent = null;
        Field f_referrer = null;

        try {
            Class<?> cls = Class.forName("android.app.ActivityThread$ActivityClientRecord");

            f_token = cls.getDeclaredField("token");
            f_token.setAccessible(true);

            f_intent = cls.getDeclaredField("intent");
            f_intent.setAccessible(true);

            // The referrer field is only looked up on API 22 and above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                f_referrer = cls.getDeclaredField("referrer");
                f_referrer.setAccessible(true);
            }
        } catch (Exception e) {
            // fields that cannot be resolved stay null
        }

        tokenField = f_token;
        intentField = f_intent;
        referrerField = f_referrer;
    }

    /**
     * The record object as passed in, with no type check; an object of another class makes each
     * getter log and return null.
     */
    private final Object record;

    public ActivityClientRecordCompat(Object record) {
        this.record = record;
    }

    public IBinder getToken() {
        try {
            return (IBinder) tokenField.get(record);
        } catch (Exception e) {
            Log.error("ActivityClientRecordCompat", "Cannot get token from " + record, e);
            return null;
        }
    }

    public Intent getIntent() {
        try {
            return (Intent) intentField.get(record);
        } catch (Exception e) {
            Log.error("ActivityClientRecordCompat", "Cannot get intent from " + record, e);
            return null;
        }
    }

    public String getReferrer() {
        // Below API 22 the referrer field was never resolved, so null is returned without touching
        // it or logging.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return null;
        }

        try {
            return (String) referrerField.get(record);
        } catch (Exception e) {
            Log.error("ActivityClientRecordCompat", "Cannot get referrer from " + record, e);
            return null;
        }
    }
}
