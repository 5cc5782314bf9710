package com.obletix.mobile.foundation;

import android.util.Log;

/**
 * Logging for the library. Levels are android.util.Log's; Integer.MIN_VALUE is the web-service
 * level, below VERBOSE, so request and response dumps (ws) are off unless the level is lowered.
 */
public final class LFLog {

    private static final int WEB_SERVICE = Integer.MIN_VALUE;

    private static int sLevel = Log.VERBOSE;

    private LFLog() {
    }

    public static boolean isLogging(final int level) {
        return level >= sLevel;
    }

    public static void v(final String tag, final String msg) {
        Log.v(tag, msg);
    }

    public static void d(final String tag, final String msg) {
        Log.d(tag, msg);
    }

    public static void d(final String tag, final String msg, final Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void i(final String tag, final String msg) {
        Log.i(tag, msg);
    }

    public static void i(final String tag, final String msg, final Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void w(final String tag, final String msg) {
        Log.w(tag, msg);
    }

    public static void w(final String tag, final String msg, final Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(final String tag, final String msg) {
        Log.e(tag, msg);
    }

    public static void e(final String tag, final String msg, final Throwable t) {
        Log.e(tag, msg, t);
    }

    /** Web-service traffic. */
    public static void ws(final String tag, final String msg) {
        if (isLogging(WEB_SERVICE)) {
            Log.v(tag, msg);
        }
    }

    /** A state the code holds impossible: logged as an error with the stack that reached it. */
    public static void assertFail(final String tag, final String msg) {
        Log.e(tag, msg, new AssertionError(msg));
    }

    public static void assertFail(final String tag, final String msg, final Throwable t) {
        Log.e(tag, msg, t);
    }
}
