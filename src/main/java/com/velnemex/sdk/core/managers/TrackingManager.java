/*
 * Sends a scan tracking event in the background once an access token is available, and writes the
 * server's answer or the error to the SDK log. Callers get nothing back.
 */
package com.velnemex.sdk.core.managers;

import com.velnemex.sdk.core.services.TrackingService;
import com.velnemex.sdk.helpers.LoggerHelper;

import io.reactivex.schedulers.Schedulers;

public class TrackingManager {

    public LogInManager mLogInManager;
    public TrackingService mTrackingService;

    public TrackingManager() {
        this(ApplicationManager.getInstance().getLogInManager(), new TrackingService());
    }

    public TrackingManager(LogInManager loginManager, TrackingService trackingService) {
        mLogInManager = loginManager;
        mTrackingService = trackingService;
    }

    /**
     * The subscription is not kept, so the call cannot be cancelled. A failure in getting the
     * token and a failure in the scan request both end in the error log line.
     */
    public void trackScanEvent(Integer offerId, Integer productId, final String barcode, final String barcodeType) {
        mLogInManager
                .getAccessToken()
                .flatMap(accessToken -> mTrackingService.scan(offerId, productId, barcode, barcodeType))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                                // The response fields are only logged, and no state changes here.
                                LoggerHelper.log("create scan response - accepted: " + response.getAccepted() + " - refusal cause: " + response.getRefusalCause() + " - refusal message: " + response.getRefusalMessage());
                            }
                        , throwable -> LoggerHelper.log("Error during scan tracking. Error message : " + throwable.getMessage()));
    }
}
