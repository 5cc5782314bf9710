/*
 * Static device and build checks: whether some activity can handle an intent, whether the device
 * has telephony, and which build kind is running, judged from the package name.
 */
package com.obletix.ciapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class NCUtils {

    /**
     * Is this intent available?
     * 
     * @param context
     * @param intent
     */
    public static boolean isIntentActivityAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks for no extra match flags; the result is true when at least one activity
        // matches.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    // /////////////////////////////////////////////////////////////////////
    // Is Telephony Available?
    // /////////////////////////////////////////////////////////////////////

    private static Boolean sIsTelephonyAvailable = null;
    public static boolean isTelephonyAvailable(Context context) {
        // The answer is cached in a static field on the first call, so the context passed to later
        // calls is not consulted.
        if (sIsTelephonyAvailable == null) {
            sIsTelephonyAvailable = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }
        return sIsTelephonyAvailable;
    }

    // /////////////////////////////////////////////////////////////////////
    // Build selectors
    // /////////////////////////////////////////////////////////////////////

    /**
     * Is release build?
     */
    public static boolean isReleaseBuild() {
        return true;
    }

    /**
     * Is dev build?
     * 
     * @param context
     */
    public static boolean isDevBuild(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        // This is a substring match anywhere in the package name, so a name containing "device"
        // also counts as a dev build.
        return packageName.contains("dev");
    }

    /**
     * Is beta build?
     * 
     * @param context
     */
    public static boolean isBetaBuild(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        // The dev and beta checks are not exclusive: a package name containing both "dev" and
        // "extbeta" makes both methods return true.
        return packageName.contains("extbeta");
    }
}
