/*
 * Thin facade over SubmissionService for reading and abandoning past submissions. Each method
 * first waits for LogInManager.getAccessToken and only then issues the service request through
 * flatMap, so a token error ends the Single without calling the service; the token value itself is
 * not passed on.
 */
package com.velnemex.sdk.core.managers;

import com.velnemex.sdk.core.model.sharedentities.ShmSubmission;
import com.velnemex.sdk.core.services.SubmissionService;

import java.util.Date;
import java.util.List;

import io.reactivex.Single;

public class HistorySubmissionManager {

    public SubmissionService mSubmissionService;
    public LogInManager mLoginManager;

    public HistorySubmissionManager() {
        mSubmissionService = new SubmissionService();
        // Taken from the ApplicationManager registry, so this is the LogInManager instance cached
        // there.
        mLoginManager = ApplicationManager.getInstance().getLogInManager();
    }

    /**
     * Lets a caller supply the service, for example a test double; the login manager still comes
     * from the registry.
     */
    public HistorySubmissionManager(SubmissionService submissionService) {
        mSubmissionService = submissionService;
        mLoginManager = ApplicationManager.getInstance().getLogInManager();
    }

    public Single<ShmSubmission> abandonSubmission(Integer submissionId, List<Integer> submissionPartIdList) {
        return mLoginManager.getAccessToken().flatMap(accessToken -> {
            return mSubmissionService.abandonSubmission(submissionId, submissionPartIdList);
        });
    }

    public Single<ShmSubmission> getSubmission(Integer id) {
        return mLoginManager.getAccessToken().flatMap(accessToken -> {
            return mSubmissionService.getSubmission(id);
        });
    }

    public Single<List<ShmSubmission>> getSubmissions(Long shopId, Integer page, Integer perPage, String status, Date createdAfter, Date createdBefore) {
        return mLoginManager.getAccessToken().flatMap(accessToken -> {
            return mSubmissionService.getSubmissions(shopId, perPage, page, status, createdAfter, createdBefore);
        });
    }

}
