/*
 * Callbacks for a submission screen: toggling a loading indicator, success and detailed results,
 * and a failure result. It also has two error paths: one carries a network-error flag, the other a
 * click listener the view can attach to its dialog.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.content.DialogInterface;

import com.velnemex.sdk.core.model.sharedentities.ShmSubmissionResult;
import com.velnemex.sdk.features.BasePresenter;

public interface ISubmissionView extends BasePresenter.IView {

    void showLoading();

    void hideLoading();

    void onResultDetailed(ShmSubmissionResult shmSubmissionResult);

    void onCompleteSuccess(ShmSubmissionResult shmSubmissionResult);

    void onUnrecoverableError(Throwable t, boolean isNetworkError);

    void onRecoverableError(Throwable throwable, DialogInterface.OnClickListener onClickListener);

    void onSubmissionFailure(ShmSubmissionResult shmSubmissionResult);
}
