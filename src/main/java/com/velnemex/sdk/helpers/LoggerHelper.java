/*
 * Sends debug-level messages to Logcat, tagged with the SDK name constant.
 */
package com.velnemex.sdk.helpers;

import android.util.Log;

import com.velnemex.sdk.core.model.Constants;

public class LoggerHelper {

    public static void log(String message) {
        Log.d(Constants.SDK_NAME, message);
    }
}
