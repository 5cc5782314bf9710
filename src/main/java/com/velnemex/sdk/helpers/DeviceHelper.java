/*
 * Static queries about the device, including country, locale, advertising ID, model, screen size,
 * time zone and network state. Most of them read the application context, which is held in a
 * static field filled when the class first loads, so SharedApplication must be initialised before
 * any of these methods is called.
 */
package com.velnemex.sdk.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.velnemex.sdk.SharedApplication;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceHelper {

    /**
     * Captured once during class initialisation, so it stays fixed for the life of the process.
     */
    public static final Context mContext = SharedApplication.getInstance().getApplicationContext();

    public DeviceHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static String getCodeCountryIso() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is tried first; getCountry is the fallback, lowercased to match, and it
        // may yield an empty string.
        String countryCodeIso = tm.getSimCountryIso();

        if (countryCodeIso == null || countryCodeIso.isEmpty()) {
            countryCodeIso = getCountry() != null ? getCountry().toLowerCase() : null;
        }
        return countryCodeIso;
    }

    public static String getCountry() {
        // The resources configuration locale may differ from the JVM default locale used by
        // getDeviceCountry and getDeviceLocale.
        return mContext.getResources().getConfiguration().locale.getCountry();
    }

    public static String getCurrentLocale() {
        return mContext.getResources().getConfiguration().locale.toString();
    }

    public static String getDeviceCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceLocale() {
        // Turns the Java locale form into a hyphenated tag, e.g. "fr_FR" becomes "fr-FR".
        return Locale.getDefault().toString().replace("_", "-");
    }

    public static String getGoogleAdvertisingId() {
        String googleAdvertisingId = null;

        try {
            // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not be called on the main
            // thread; on the listed failures the method returns null.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SharedApplication.getInstance().getApplicationContext());
            googleAdvertisingId = adInfo.getId();

        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            //ignored, the advertising id is not critical
        }

        return googleAdvertisingId;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getScreenHeight() {
        // Resources.getSystem() gives the physical display metrics, not those of the current
        // window.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getTimeZoneId() {
        return PropertiesFactoryHelper.getCurrentTimeZone().getID();
    }

    public static String getTimeZoneOffset() {
        // Converts the current offset, daylight saving included, from milliseconds to minutes with
        // integer division, e.g. 7200000 ms gives "120" and a negative offset gives a negative
        // string.
        return Integer.toString(((TimeZone.getDefault().getOffset(new Date().getTime()) / 1000) / 60));
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
