/*
 * Converts a Play services ConnectionResult to and from a Bundle so it can be stored or passed
 * between components; both directions use the same two key constants.
 */
package com.obletix.mobile.manager.location;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GMSUtils {
    public static final String BUNDLE_KEY_CONNECTION_RESULT_ERROR_CODE = "gms_connection_result_error_code";
    public static final String BUNDLE_KEY_CONNECTION_RESULT_RESOLUTION = "gms_connection_result_resolution";

    /**
     * Writes into the given bundle, or into a new one when it is null, and returns it.
     * connectionResult must not be null because its getters are called directly, and a null
     * resolution is stored as null.
     */
    public static Bundle toBundle(ConnectionResult connectionResult, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        int errorCode = connectionResult.getErrorCode();
        PendingIntent resolution = connectionResult.getResolution();
        bundle.putInt(BUNDLE_KEY_CONNECTION_RESULT_ERROR_CODE, errorCode);
        bundle.putParcelable(BUNDLE_KEY_CONNECTION_RESULT_RESOLUTION, resolution);
        return bundle;
    }

    /**
     * Returns null for a null bundle. A bundle that lacks the error code key yields error code 0,
     * because Bundle.getInt defaults to 0.
     */
    public static ConnectionResult fromBundle(Bundle bundle) {
        ConnectionResult result = null;
        if (bundle != null) {
            int errorCode = bundle.getInt(BUNDLE_KEY_CONNECTION_RESULT_ERROR_CODE);
            PendingIntent resolution = (PendingIntent) bundle.getParcelable(BUNDLE_KEY_CONNECTION_RESULT_RESOLUTION);
            result = new ConnectionResult(errorCode, resolution);
        }
        return result;
    }
}
