// Stand-in for the Braze (Appboy) SDK's logger, which no registry here serves: writes to Logcat.
package com.appboy.support;

import android.util.Log;

public class AppboyLogger {
    private static int logLevel = Log.INFO;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String message) {
        if (logLevel <= Log.DEBUG) Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        if (logLevel <= Log.WARN) Log.w(tag, message);
    }
}
