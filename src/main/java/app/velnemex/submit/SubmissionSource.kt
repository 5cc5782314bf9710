/*
 * Runs the SDK's submission flow as a Single source: each subscription starts a camera-or-gallery
 * submission from the given activity and key. The listener maps completion to success and a submit
 * error to failure, and the Single takes whichever arrives first.
 */
package app.velnemex.submit

import android.app.Activity
import com.velnemex.sdk.VelnemexSdk
import com.velnemex.sdk.core.model.IShmSdkListener
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission
import com.velnemex.sdk.core.model.sharedentities.ShmSubmitMode
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

class SubmissionSource<T>(
    private val activity: Activity,
    private val submissionKey: String?
): SingleOnSubscribe<ShmSubmission> {
    override fun subscribe(emitter: SingleEmitter<ShmSubmission>) {
        VelnemexSdk.getInstance().startSubmissionProcess(
            activity,
            ShmSubmitMode.CAMERA_GALLERY,
            submissionKey,
            null,
            SubmissionListener(emitter)
        )
    }

    class SubmissionListener(private val emitter: SingleEmitter<ShmSubmission>) : IShmSdkListener.ShmSubmitListener {
        /**
         * The emitter drops any callback that arrives after the first one.
         */
        override fun onSubmitCompleted(submission: ShmSubmission) {
            emitter.onSuccess(submission)
        }

        override fun onSubmitError(e: Throwable) {
            emitter.onError(e)
        }
    }
}
