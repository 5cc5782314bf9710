/*
 * Decides whether two addresses count as near each other. Matching 5-digit postal code prefixes
 * settle it at once; otherwise the straight-line distance between their locations must be at most
 * 16 km.
 */
package com.obletix.mobile.businesslogic;

import android.text.TextUtils;

import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.util.LFStringUtils;

public class LBLocationUtils {
    public static boolean addressesCloseEnough(LFAddressModel address1, LFAddressModel address2) {
        if (address1 == null && address2 == null) {
            return true;
        }
        if (address1 == null || address2 == null) {
            return false;
        }

        // Only the first five characters are compared, so "12345-6789" and "12345" match. Codes
        // shorter than five, or prefixes that fail the zip check, fall through to the distance
        // test.
        if (!TextUtils.isEmpty(address1.getPostalCode())
                && !TextUtils.isEmpty(address2.getPostalCode())
                && address1.getPostalCode().length() >= 5
                && address2.getPostalCode().length() >= 5) {
            String postalCode1 = address1.getPostalCode().substring(0, 5);
            String postalCode2 = address2.getPostalCode().substring(0, 5);
            if (LFStringUtils.isValid5DigitZipCode(postalCode1)
                    && LFStringUtils.isValid5DigitZipCode(postalCode2)) {
                if (postalCode1.equals(postalCode2)) {
                    return true;
                }
            }
        }
        
        // No distance can be measured without both locations, so unmatched postcodes plus a
        // missing location mean not close.
        if (address1.getLocation() == null || address2.getLocation() == null) {
            return false;
        }

        // 16 km (which converts to meters)
        float distance = address1.getLocation().distanceTo(address2.getLocation());
        if (distance <= 16000) {
            return true;
        }

        return false;
    }
}
