/*
 * Registers HockeyApp crash reporting and update checks for an activity, picking the app
 * identifier from the build type that NCUtils reports. getHockeyAppKey chooses the key, and the
 * two register methods check the build type before passing that key to the HockeyApp managers.
 */
package com.obletix.ciapp.util;

import android.app.Activity;
import android.content.Context;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class HockeyUtils {

    public static final String HOCKEY_PRODUCTION_KEY = "YOUR_HOCKEY_PRODUCTION_APP_ID";
    public static final String HOCKEY_DEV_KEY = "YOUR_HOCKEY_DEV_APP_ID";
    public static final String HOCKEY_BETA_KEY = "YOUR_HOCKEY_BETA_APP_ID";

    /**
     * Get the Hockeyapp key for this environment.
     * 
     * @param context
     */
    static String getHockeyAppKey(Context context) {
        boolean prod = NCUtils.isReleaseBuild();
        boolean dev = NCUtils.isDevBuild(context);
        boolean beta = NCUtils.isBetaBuild(context);

        // The dev key is the starting value and is kept when no check matches; the checks then run
        // in precedence order release, beta, dev.
        String key = HOCKEY_DEV_KEY;
        if (prod) {
            key = HOCKEY_PRODUCTION_KEY;
        } else if (beta) {
            key = HOCKEY_BETA_KEY;
        } else if (dev) {
            key = HOCKEY_DEV_KEY;
        }
        return key;
    }

    public static void registerHockeyUpdates(Activity activity) {
        // Update checks are registered only when the package name marks a dev or beta build.
        if (NCUtils.isDevBuild(activity) || NCUtils.isBetaBuild(activity)) {
            UpdateManager.register(activity, HockeyUtils.getHockeyAppKey(activity));
        }
    }

    public static void registerHockeyCrashes(Activity activity) {
        // Crash reporting is registered for release, dev and beta builds alike, each with the key
        // getHockeyAppKey picks.
        if (NCUtils.isReleaseBuild() || NCUtils.isDevBuild(activity) || NCUtils.isBetaBuild(activity)) {
            CrashManager.register(activity, HockeyUtils.getHockeyAppKey(activity));
        }
    }
}
