/*
 * Vibrates the device once for the given milliseconds at default strength, using the application
 * context.
 */
package com.velnemex.sdk.helpers;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.velnemex.sdk.SharedApplication;

public class VibrationHelper {

    public static void sendVibration(long durationMs) {
        Vibrator vibrator = (Vibrator) SharedApplication.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // When the service is missing or the device has no vibrator, the call does nothing.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }
}
