/*
 * Opens the system settings page for this app's details, addressed by a package URI built from the
 * given activity's package name.
 */
package com.velnemex.sdk.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class ActivityHelper {

    public static void launchAppSettingsActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
