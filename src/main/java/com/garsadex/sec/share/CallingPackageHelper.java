/*
 * Works out which package started an activity, and carries that name in an Intent string extra.
 * The constructor looks up two IActivityManager methods by reflection once. resolveCallingPackage
 * tries the record's referrer first, then getLaunchedFromPackage with the record's token, then
 * getLaunchedFromUid mapped through the PackageManager. It returns the first non-empty name, or
 * null. The static getter and setter share one extra key and use no instance state.
 */
package com.garsadex.sec.share;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.ReflectionHelper;

import java.lang.reflect.Method;

public final class CallingPackageHelper {

    private final Context context;

    /**
     * The IActivityManager object that both reflected methods are invoked on.
     */
    private final Object activityManager;
    /**
     * Null below API 18 or when the method is not found, and then resolveCallingPackage skips this
     * step.
     */
    private final java.lang.reflect.Method launchedFromPackageMethod;
    /**
     * Null below API 16 or when not found; like the package lookup, it takes the activity token as
     * its only argument.
     */
    private final java.lang.reflect.Method launchedFromUidMethod;

    public CallingPackageHelper(Context context, Object iam) {
        this.context = context;
        this.activityManager = iam;

        Method getLaunchedFromPackage = null;
        Method getLaunchedFromUid = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                getLaunchedFromPackage = ReflectionHelper.findMethod(iam, "getLaunchedFromPackage", IBinder.class);
            } catch (NoSuchMethodException e) {
                // ignore
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                getLaunchedFromUid = ReflectionHelper.findMethod(iam, "getLaunchedFromUid", IBinder.class);
            } catch (NoSuchMethodException e) {
                // ignore
            }
        }

        launchedFromPackageMethod = getLaunchedFromPackage;
        launchedFromUidMethod = getLaunchedFromUid;

        Log.info("CallingPackageHelper",
                "IActivityManager = " + iam + "\n"
                        + "getLaunchedFromPackage = " + launchedFromPackageMethod + "\n"
                        + "getLaunchedFromUid = " + launchedFromUidMethod);
    }

    public static String getCallingPackage(Intent intent) {
        if(intent != null) {
            // Gives null when setCallingPackage never stored the extra on this intent.
            return intent.getStringExtra("com.garsadex.extra_calling_package");
        } else {
            return null;
        }
    }

    public static void setCallingPackage(Intent intent, String callingPackage) {
        Log.info("CallingPackageHelper", "callingPackage: " + callingPackage + ", intent=" + intent);
        if(intent != null) {
            intent.putExtra("com.garsadex.extra_calling_package", callingPackage);
        }
    }

    public String resolveCallingPackage(ActivityClientRecordCompat record) {
        // A non-empty referrer is returned as is, and the activity manager is not asked.
        String callingPackage = record.getReferrer();
        if(TextUtils.isEmpty(callingPackage)) {
            final IBinder token = record.getToken();
            // Both fallbacks need the token, so without it nothing is left to try.
            if(token == null) {
                return null;
            }

            if(launchedFromPackageMethod != null) {
                try {
                    // Any failure here, including a result that is not a String, leaves
                    // callingPackage unchanged, and the uid lookup is tried next.
                    callingPackage = (String) launchedFromPackageMethod.invoke(activityManager, token);
                } catch (Exception e) {
                    // ignore
                }

                if(!TextUtils.isEmpty(callingPackage)) {
                    return callingPackage;
                }
            }

            if(launchedFromUidMethod != null) {
                try {
                    int uid = (Integer) launchedFromUidMethod.invoke(activityManager, token);
                    // Several packages can share a uid, and the first one in the array is taken:
                    // ["com.a", "com.b"] yields "com.a".
                    String[] packages = context.getPackageManager().getPackagesForUid(uid);
                    if (packages != null && packages.length > 0) {
                        callingPackage = packages[0];
                    }
                } catch (Exception e) {
                    // ignore
                }

                if(!TextUtils.isEmpty(callingPackage)) {
                    return callingPackage;
                }
            }
            return null;
        }
        return callingPackage;
    }
}
