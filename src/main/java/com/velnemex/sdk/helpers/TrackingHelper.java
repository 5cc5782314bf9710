/*
 * Builds a fresh, mutable parameter map for each tracking event, keyed by label constants.
 */
package com.velnemex.sdk.helpers;

import com.velnemex.sdk.core.model.Constants;

import java.util.HashMap;
import java.util.Map;

public class TrackingHelper {

    public static Map<String, String> newBarcodeParameters(String barcode, int scanFailCount) {
        Map<String, String> parameters = new HashMap<>();
        // HashMap accepts a null barcode as a value.
        parameters.put(Constants.TRACKING_BARCODE_LABEL, barcode);
        // Map values are strings, so the count goes in as decimal text: 3 becomes "3".
        parameters.put(Constants.TRACKING_SCAN_FAIL_COUNT_LABEL, String.valueOf(scanFailCount));
        return parameters;
    }

    public static Map<String, String> newPurposeParameters(String purpose) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(Constants.TRACKING_PURPOSE_LABEL, purpose);
        return parameters;
    }
}
