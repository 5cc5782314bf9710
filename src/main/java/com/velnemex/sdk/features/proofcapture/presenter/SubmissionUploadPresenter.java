/*
 * Sends the current session's submission once all pending picture uploads have finished, and
 * passes the outcome to the view. submit shows the loader on the main thread and waits on the
 * upload stack's state on an io thread. It then sends either a resubmission or a new submission,
 * and hides the loader however the chain ends. Recoverable errors go to the view with a retry
 * action that restarts the uploads and calls submit again.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.managers.ApplicationManager;
import com.velnemex.sdk.core.managers.SubmissionManager;
import com.velnemex.sdk.core.managers.UploadStackManager;
import com.velnemex.sdk.features.BasePresenter;
import com.velnemex.sdk.features.submit.Session;
import com.velnemex.sdk.helpers.ErrorHelper;

import java.util.concurrent.Callable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public class SubmissionUploadPresenter extends BasePresenter<ISubmissionView> {

    public SubmissionManager mSubmissionManager;
    public UploadStackManager mUploadStackManager;
    public Session mSession;

    /**
     * Takes its collaborators from the SDK and application singletons, so the SDK session must
     * exist before this presenter is built.
     */
    public SubmissionUploadPresenter(ISubmissionView view) {
        this(view, ApplicationManager.getInstance().getSubmissionManager(), VelnemexSdk.getInstance().getSession().getUploadStackManager(), VelnemexSdk.getInstance().getSession());
    }

    public SubmissionUploadPresenter(ISubmissionView view, SubmissionManager submissionManager, UploadStackManager upserMgr, Session session) {
        super(view);
        mSubmissionManager = submissionManager;
        mUploadStackManager = upserMgr;
        mSession = session;
    }

    public void submit() {
        // Wait for the pending picture uploads before sending the submission
        Observable uploadState = Observable.defer((Callable) ((Callable<ObservableSource>) () -> {
            mView.showLoading();
            return mUploadStackManager.getStackUploadState().subscribeOn(Schedulers.io());
        }))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io());
        // Only completion of the upload state matters, because its items are dropped; an error
        // from it skips sending and goes straight to the error handler.
        getDisposables().add(uploadState.ignoreElements()
                .andThen(Single.defer(() -> {
                    if (mSession.getInputResubmissionId() != null) {
                        return mSubmissionManager.sendResubmission(mSession);
                    } else {
                        return mSubmissionManager.sendSubmission(mSession);
                    }
                }))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> mView.hideLoading())
                .subscribe(result -> {
                    // A partial success that has errors still counts as a detailed result; a full
                    // failure is shown in detail only when it carries a coupon-level error.
                    if (result.hasAtLeastPartiallySucceeded()) {
                        if (result.hasErrors()) {
                            mView.onResultDetailed(result);
                        } else {
                            mView.onCompleteSuccess(result);
                        }
                    } else if (result.hasCouponLevelError()) {
                        mView.onResultDetailed(result);
                    } else {
                        mView.onSubmissionFailure(result);

                    }
                }, e -> {
                    if (ErrorHelper.isRecoverable(e)) {
                        e.printStackTrace();

                        // The retry action re-queues every picture upload and runs submit again,
                        // which adds a new subscription to the same disposables.
                        mView.onRecoverableError(e, (di, i) -> {
                            mUploadStackManager.uploadAllPictures();
                            submit();
                        });
                    } else {
                        mView.onUnrecoverableError(e, false);
                    }
                }));
    }
}
