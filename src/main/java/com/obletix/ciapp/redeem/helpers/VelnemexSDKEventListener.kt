/*
 * Translates the Velnemex SDK's analytics callbacks into app flow events posted to
 * ActivateOfferEvents, and logs SDK errors. logEvent maps scan, submission and picture events, and
 * logPage maps capture-page views to the chosen upload source. Anything unmatched is only logged
 * at verbose level. Neither method reads the params map.
 */
package com.obletix.ciapp.redeem.helpers

import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.FlowEvent
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.DataReporterReceiptPictureType
import com.obletix.ciapp.common.reporting.DataReporterReceiptUploadType
import com.velnemex.sdk.core.model.IShmSdkListener
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage
import org.koin.core.context.KoinContextHandler

class VelnemexSDKEventListener : IShmSdkListener.ShmEventListener {

    /**
     * The tracker is resolved from the global Koin context on the first mapped event, so Koin must
     * be started by then; errors and unmatched events never touch it.
     */
    private val analyticsTracker: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get()
    }

    override fun logError(error: Throwable) {
        QLog.logError("VelnemexSDK", error) { "an error occurred" }
    }

    /**
     * The when is on the event alone, so the same event always posts the same flow event whatever
     * params carry.
     */
    override fun logEvent(event: ShmAnalyticEvent, params: MutableMap<String, String>?) {
        when (event) {
            // The boolean carries the scan outcome: SUBMIT_SCAN_FAIL posts false and
            // SUBMIT_SCAN_SUCCESS posts true.
            ShmAnalyticEvent.SUBMIT_SCAN_FAIL -> analyticsTracker.post(FlowEvent.SubmitReceiptUpcMatched(false))
            ShmAnalyticEvent.SUBMIT_SCAN_SUCCESS -> analyticsTracker.post(FlowEvent.SubmitReceiptUpcMatched(true))
            // A failed submission and a failed coupon both become ReceiptUploadFailed, so reports
            // cannot tell them apart.
            ShmAnalyticEvent.SUBMISSION_FAILED -> analyticsTracker.post(FlowEvent.ReceiptUploadFailed)
            ShmAnalyticEvent.COUPON_FAILED -> analyticsTracker.post(FlowEvent.ReceiptUploadFailed)
            // A camera submission is reported as AUTO, while opening the camera page in logPage
            // reports CAMERA, so the two events use different type enums.
            ShmAnalyticEvent.PICTURE_FROM_CAMERA_SUBMIT -> analyticsTracker.post(
                FlowEvent.SubmitReceiptPhotos(
                    DataReporterReceiptPictureType.AUTO
                )
            )
            ShmAnalyticEvent.PICTURE_FROM_GALLERY_SUBMIT -> analyticsTracker.post(
                FlowEvent.SubmitReceiptPhotos(
                    DataReporterReceiptPictureType.LIBRARY
                )
            )
            else -> QLog.logVerbose("VelnemexSDK") { "event not tracked $event" }
        }
    }

    /**
     * As in logEvent, params is ignored and only the page value picks the posted event.
     */
    override fun logPage(page: ShmAnalyticPage, params: MutableMap<String, String>?) {
        when (page) {
            // Opening a capture page counts as choosing the upload path. The camera page posts
            // CAMERA and the gallery page posts LIBRARY.
            ShmAnalyticPage.PROOF_CAPTURE_CAMERA -> analyticsTracker.post(
                FlowEvent.SubmitReceiptChosen(
                    DataReporterReceiptUploadType.CAMERA
                )
            )
            ShmAnalyticPage.PROOF_CAPTURE_GALLERY -> analyticsTracker.post(
                FlowEvent.SubmitReceiptChosen(
                    DataReporterReceiptUploadType.LIBRARY
                )
            )
            // Every other page is only logged
            else -> QLog.logVerbose("VelnemexSDK") { "page not tracked $page" }
        }
    }
}
