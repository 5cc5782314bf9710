/*
 * Sends a submission or resubmission for a session, but only after getAccessToken succeeds. Its
 * token value is dropped, and only its success matters. A successful submission that carries a
 * submission body raises a SUBMISSION_SENT analytic event with the coupon count.
 */
package com.velnemex.sdk.core.managers;

import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmissionResult;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.core.services.SubmissionService;
import com.velnemex.sdk.features.submit.Session;

import java.util.HashMap;

import io.reactivex.Single;

public class SubmissionManager {

    public LogInManager mLoginManager;
    public SubmissionService mSubmissionService;

    public SubmissionManager() {
        this(ApplicationManager.getInstance().getLogInManager(), new SubmissionService());
    }

    public SubmissionManager(LogInManager loginManager, SubmissionService submissionService) {
        mLoginManager = loginManager;
        mSubmissionService = submissionService;
    }

    /**
     * The resubmit Single is created as soon as this method runs, since andThen takes an already
     * built source, but it is subscribed only after the token step completes.
     */
    public Single<ShmSubmissionResult> sendResubmission(Session session) {
        return mLoginManager
                .getAccessToken()
                .ignoreElement()
                .andThen(mSubmissionService.resubmit(session.getInputResubmissionId(), session.getPostSubmission().getCommonProofs())
                        .map(submission -> new ShmSubmissionResult(submission)));

    }
    
    /**
     * The submit Single is created here and subscribed only after a token is available. A token
     * failure ends the chain without calling the service.
     */
    public Single<ShmSubmissionResult> sendSubmission(Session session) {
        return mLoginManager
                .getAccessToken()
                .ignoreElement()
                .andThen(mSubmissionService.submit(session.getPostSubmission()))
                .doOnSuccess(submissionResult -> {
                            // A result without a submission raises no analytic event.
                            if (submissionResult.getSubmission() != null) {
                                int couponCount = submissionResult.getSubmission().getCoupons().size();
                                final HashMap<String, String> eventParams = new HashMap<>();
                                // The count is sent as text. For example three coupons give "3".
                                eventParams.put("coupons_count", String.valueOf(couponCount));
                                ((VelnemexSdk) VelnemexSdk.getInstance()).onLogEvent(ShmAnalyticEvent.SUBMISSION_SENT, eventParams);
                            }
                        }
                );
    }
}
