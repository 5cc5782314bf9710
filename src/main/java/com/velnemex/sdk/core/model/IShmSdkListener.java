/*
 * Groups the callback interfaces through which SDK operations report back. Each submission
 * operation (abandon, submit, resubmit, fetch one, fetch a list) gets its own listener. Each has a
 * completion method that receives the ShmSubmission result and an error method that receives the
 * Throwable. ShmEventListener instead acts as a sink for analytics events, page views and errors,
 * with string-keyed parameter maps.
 */
package com.velnemex.sdk.core.model;

import com.velnemex.sdk.core.model.sharedentities.ShmSubmission;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;

import java.util.List;
import java.util.Map;

public interface IShmSdkListener {

    interface ShmAbandonSubmissionListener {
        void onAbandonSubmissionCompleted(ShmSubmission shmSubmission);

        void onAbandonSubmissionError(Throwable t);
    }

    interface ShmSubmitListener {
        void onSubmitCompleted(ShmSubmission shmSubmission);

        void onSubmitError(Throwable t);
    }

    interface ShmResubmitListener {
        void onResubmitCompleted(ShmSubmission shmSubmission);

        void onResubmitError(Throwable t);
    }

    interface ShmSubmissionsListener {
        void onFetchSubmissionsCompleted(List<ShmSubmission> shmSubmissions);

        void onFetchSubmissionsError(Throwable throwable);
    }

    interface ShmSubmissionListener {
        void onFetchSubmissionCompleted(ShmSubmission shmSubmission);

        void onFetchSubmissionError(Throwable throwable);
    }

    /**
     * Unlike the submission listeners, this one has no completed/error pair. All three methods are
     * independent logging entry points.
     */
    interface ShmEventListener {

        void logEvent(ShmAnalyticEvent event, Map<String, String> eventParams);
        void logPage(ShmAnalyticPage page, Map<String, String> pageParams);
        void logError(Throwable throwable);
    }
}
