package com.obletix.ciapp.redeem.helpers

import android.app.Activity
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission
import io.reactivex.rxjava3.core.Single

/**
 * Starts or retries Velnemex receipt submissions. Each call yields a single ShmSubmission.
 */
interface VelnemexSDKHelperContract {

    fun startSubmission(activity: Activity, retailerId: String, jwtToken: String): Single<ShmSubmission>
    fun resubmit(
        activity: Activity,
        submissionId: Int,
        jwtToken: String,
        from: ResubmissionMode
    ): Single<ShmSubmission>

    /**
     * CAMERA maps to ShmSubmitMode.CAMERA and GALLERY to ShmSubmitMode.GALLERY.
     */
    enum class ResubmissionMode {
        CAMERA, GALLERY
    }
}
