package com.obletix.mobile.manager.print;

import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ResponseData;

/**
 * A small class used to capture and read response data from {@link com.google.android.vending.licensing.LicenseChecker}
 */
public class LMDeviceRegistrationPolicy implements Policy {
    private ResponseData mResponseData = null;
    private int mLastResponse = Policy.RETRY;
    
    /**
     * Returns the most recent response data object, or null if it hasn't been processed yet
     * @return A populated object, or null if no response has been processed
     */
    public ResponseData getResponseData() {
        return mResponseData;
    }
    
    @Override
    public void processServerResponse(int response,
            ResponseData responseData) {
        mResponseData = responseData;
        mLastResponse = response;
    }

    @Override
    public boolean allowAccess () {
        return mLastResponse == Policy.LICENSED;
    }
}
