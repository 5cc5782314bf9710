package com.obletix.ciapp.redeem.helpers

import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.FlowEvent
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.DataReporterReceiptPictureType
import com.obletix.ciapp.common.reporting.DataReporterReceiptUploadType
import com.velnemex.sdk.core.model.IShmSdkListener
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage
import org.koin.core.context.GlobalContext

/**
 * Forwards SDK analytics callbacks to ActivateOfferEvents. Only upload, photo, UPC-match and
 * shooting-mode signals are posted; everything else is just logged at verbose level.
 */
class VelnemexSDKEventListener : IShmSdkListener.ShmEventListener {

    /**
     * Resolved from Koin on first post rather than at construction. NONE mode has no locking, so a
     * first use from two threads at once may resolve twice.
     */
    private val analyticsTracker: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
        GlobalContext.get().get()
    }

    override fun logError(error: Throwable) {
        QLog.logError("VelnemexSDK", error) { "an error occurred" }
    }

    /**
     * params is ignored; only the event kind decides what gets posted.
     */
    override fun logEvent(event: ShmAnalyticEvent, params: MutableMap<String, String>?) {
        when (event) {
            ShmAnalyticEvent.OFFER_NOT_FOUND -> analyticsTracker.post(FlowEvent.SubmitReceiptUpcMatched(false))
            ShmAnalyticEvent.OFFER_FOUND -> analyticsTracker.post(FlowEvent.SubmitReceiptUpcMatched(true))
            ShmAnalyticEvent.LOGIN_KNOWN -> QLog.logVerbose("VelnemexSDK") { "event not tracked $event" }
            ShmAnalyticEvent.EMAIL_LOGIN_KNOWN -> QLog.logVerbose("VelnemexSDK") { "event not tracked $event" }
            ShmAnalyticEvent.RECEIPT_UPLOAD_KNOWN -> QLog.logVerbose("VelnemexSDK") { "event not tracked $event" }
            ShmAnalyticEvent.RECEIPT_UPLOAD_SUCCESS -> QLog.logVerbose("VelnemexSDK") { "event not tracked $event" }
            // FAILURE and DROPPED both become ReceiptUploadFailed, so reports cannot tell them
            // apart.
            ShmAnalyticEvent.RECEIPT_UPLOAD_FAILURE -> analyticsTracker.post(FlowEvent.ReceiptUploadFailed)
            ShmAnalyticEvent.RECEIPT_UPLOAD_DROPPED -> analyticsTracker.post(FlowEvent.ReceiptUploadFailed)
            // A camera picture is reported as AUTO, not as a camera type; the library counterpart
            // is reported as LIBRARY.
            ShmAnalyticEvent.CAMERA_PICTURE_TAKEN -> analyticsTracker.post(
                FlowEvent.SubmitReceiptPhotos(
                    DataReporterReceiptPictureType.AUTO
                )
            )
            ShmAnalyticEvent.LIBRARY_PICTURE_TAKEN -> analyticsTracker.post(
                FlowEvent.SubmitReceiptPhotos(
                    DataReporterReceiptPictureType.LIBRARY
                )
            )
            ShmAnalyticEvent.PRODUCT_SCAN_ERROR -> QLog.logVerbose("VelnemexSDK") { "event not tracked $event" }
        }
    }

    override fun logPage(page: ShmAnalyticPage, params: MutableMap<String, String>?) {
        when (page) {
            ShmAnalyticPage.LOGIN -> QLog.logVerbose("VelnemexSDK") { "page not tracked $page" }
            ShmAnalyticPage.EMAIL_LOGIN -> QLog.logVerbose("VelnemexSDK") { "page not tracked $page" }
            ShmAnalyticPage.SUBMISSION_CLOSE_POPUP -> QLog.logVerbose(
                "VelnemexSDK"
            ) { "page not tracked $page" }
            ShmAnalyticPage.NEW_RECEIPT_POPUP -> QLog.logVerbose("VelnemexSDK") { "page not tracked $page" }
            ShmAnalyticPage.SHOOTING_AUTO -> QLog.logVerbose(
                "VelnemexSDK"
            ) { "page not tracked $page" }
            // Opening a shooting page counts as choosing the upload path. The camera page posts
            // CAMERA and the library page posts LIBRARY.
            ShmAnalyticPage.SHOOTING_CAMERA -> analyticsTracker.post(
                FlowEvent.SubmitReceiptChosen(
                    DataReporterReceiptUploadType.CAMERA
                )
            )
            ShmAnalyticPage.SHOOTING_LIBRARY -> analyticsTracker.post(
                FlowEvent.SubmitReceiptChosen(
                    DataReporterReceiptUploadType.LIBRARY
                )
            )
            ShmAnalyticPage.SUBMISSION_IN_PROGRESS_POPUP -> QLog.logVerbose(
                "VelnemexSDK"
            ) { "page not tracked $page" }
            ShmAnalyticPage.SUBMISSION_SUCCESS_POPUP -> QLog.logVerbose(
                "VelnemexSDK"
            ) { "page not tracked $page" }
            ShmAnalyticPage.SUBMISSION_FAILURE_POPUP -> QLog.logVerbose(
                "VelnemexSDK"
            ) { "page not tracked $page" }
            ShmAnalyticPage.MULTI_GALLERY_SELECTION -> QLog.logVerbose(
                "VelnemexSDK"
            ) { "page not tracked $page" }
            ShmAnalyticPage.PRODUCT_NOT_TO_BE_SUBMITTED_POPUP -> QLog.logVerbose(
                "VelnemexSDK"
            ) { "page not tracked $page" }
            ShmAnalyticPage.UNKNOWN_PRODUCTS_POPUP -> QLog.logVerbose(
                "VelnemexSDK"
            ) { "page not tracked $page" }
            ShmAnalyticPage.SINGLE_OFFER_SUBMISSION_NO_RECEIPT_POPUP -> QLog.logVerbose(
                "VelnemexSDK"
            ) { "page not tracked $page" }
            // Every other page is only logged as well
            else -> QLog.logVerbose("VelnemexSDK") { "page not tracked $page" }
        }
    }
}
