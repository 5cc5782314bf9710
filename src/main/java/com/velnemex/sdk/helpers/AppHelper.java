/*
 * Static lookups about the host app, all made through the application context that
 * SharedApplication provides; it must be initialised before these methods are called.
 */
package com.velnemex.sdk.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velnemex.sdk.SharedApplication;

import androidx.core.content.ContextCompat;

public class AppHelper {

    /**
     * The constructor always throws, so the class can't be instantiated and is used only through
     * its static methods.
     */
    public AppHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean checkReadStoragePermission() {
        Context context = SharedApplication.getInstance().getApplicationContext();
        // Only reports whether READ_EXTERNAL_STORAGE is granted right now; it never asks the user
        // for it.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

    public static String getAppVersion() {
        String version = null;
        try {
            Context context = SharedApplication.getInstance().getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The versionName may be null if the manifest doesn't set one.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the package can't be found, since version is still unassigned at
            // that point.
            return version;
        }
        return version;
    }

    public static int getApiVersion() {
        return 1;
    }

    public static String getUniqueId() {
        return null;
    }

}
