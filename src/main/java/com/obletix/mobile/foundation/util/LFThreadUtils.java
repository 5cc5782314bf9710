package com.obletix.mobile.foundation.util;

import android.os.Looper;

/**
 * Utility class for dealing with threads.
 *
 */
public class LFThreadUtils {

    /** When true, every thread is treated as the main thread. */
    protected static boolean sIsAlwaysMainThread = false;

    /**
     * Returns true if code is running on the main thread
     */
    public static boolean onMainThread() {
        // Compares the main looper by identity. When the flag is set, Looper is never consulted.
        return sIsAlwaysMainThread || Looper.getMainLooper() == Looper.myLooper();
    }
}
