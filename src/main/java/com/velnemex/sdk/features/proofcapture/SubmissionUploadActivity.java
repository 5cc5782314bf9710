/*
 * Runs the submission upload step: when the screen resumes it puts a loader in the main layout and
 * asks the presenter to submit, then the presenter reports back through the view callbacks. Each
 * outcome is routed by the process type the screen holds, either to a simple or detailed result
 * screen or, for PARTIAL, straight back to the SDK singleton through its completion or error
 * hooks. Screens opened from here carry the no-history and forward-result flags, so the result
 * meant for this activity's caller goes to the result screen instead. This activity finishes
 * itself after every hand-off.
 */
package com.velnemex.sdk.features.proofcapture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.sharedentities.ShmProcessType;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmissionResult;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.features.BaseActivity;
import com.velnemex.sdk.features.commons.views.ShmLoaderView;
import com.velnemex.sdk.features.proofcapture.presenter.ISubmissionView;
import com.velnemex.sdk.features.proofcapture.presenter.SubmissionUploadPresenter;
import com.velnemex.sdk.features.submit.SubmissionResultDetailedActivity;
import com.velnemex.sdk.features.submit.SubmissionResultSimpleActivity;
import com.velnemex.sdk.helpers.ErrorHelper;

import java.util.Map;

public class SubmissionUploadActivity extends BaseActivity implements ISubmissionView
{
    public static final String PROOF_CAPTURE_CONFIGURATION_KEY = "PROOF_CAPTURE_CONFIGURATION_KEY";
    public SubmissionUploadPresenter mPresenter;
    public ShmLoaderView mLoaderView;
    public LinearLayout mMainLayout;

    /**
     * Builds the launch intent, storing the process type under the "PROCESS_TYPE_KEY" extra.
     */
    public static Intent newIntent(final Activity activity, final ShmProcessType processType)
    {
        final Intent intent = new Intent(activity, SubmissionUploadActivity.class);
        intent.putExtra("PROCESS_TYPE_KEY", processType);
        return intent;
    }

    // BaseActivity

    @Override
    public void onCreateSafe(final Bundle savedInstanceState)
    {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.activity_old_receipt_camera);
        mMainLayout = findViewById(R.id.activity_receipt_main_layout);
        // The loader is taken from the SDK singleton, not inflated from this layout, so it is
        // attached on resume and detached on pause.
        mLoaderView = ((VelnemexSdk) VelnemexSdk.getInstance()).getLoaderView();
        // The presenter is created after the views are bound, because onResume relies on both the
        // loader and the presenter being set.
        mPresenter = new SubmissionUploadPresenter(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mLoaderView.removeFromParent();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mLoaderView.addInView(mMainLayout);
        // Submission is started on every resume, after the loader is attached so progress can be
        // shown.
        mPresenter.submit();
    }

    @Override
    public void onDestroy()
    {
        if (mPresenter != null)
        {
            mPresenter.onViewDestroyed();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        mPresenter.onSaveInstanceState(savedInstanceState);
    }

    // ISubmissionView

    @Override
    public void onCompleteSuccess(final ShmSubmissionResult submissionResult)
    {
        if (mProcessType == null)
        {
            throw new RuntimeException("mProcessType must be not null");
        }
        // ALL and RESUBMIT show the simple success screen, while PARTIAL hands the submission
        // straight to the SDK without showing a result screen here.
        switch (mProcessType)
        {
            case ALL:
            case RESUBMIT:
            {
                final Intent intent = SubmissionResultSimpleActivity.newIntentSuccess(this, submissionResult.getSubmission());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // With forward-result, the result screen returns its result to whoever started
                // this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
            break;
            case PARTIAL:
            {
                // This activity finishes before the SDK is notified, so it is already closing when
                // the completion hook runs.
                finish();
                ((VelnemexSdk) VelnemexSdk.getInstance()).onProcessCompleted(submissionResult.getSubmission());
            }
            break;
        }
    }

    @Override
    public void onResultDetailed(final ShmSubmissionResult submissionResult)
    {
        if (mProcessType == null)
        {
            throw new RuntimeException("mProcessType must be not null");
        }
        // A detailed result is only allowed for ALL and PARTIAL, and reaching it during RESUBMIT
        // is a hard error.
        switch (mProcessType)
        {
            case ALL:
            case PARTIAL:
            {
                final Intent intent = SubmissionResultDetailedActivity.newIntent(this, submissionResult);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
            break;
            case RESUBMIT:
                throw new RuntimeException("Partial success is not permitted in resubmit");
        }
    }

    @Override
    public void onSubmissionFailure(final ShmSubmissionResult submissionResult)
    {
        // A failed submission is handled like an unrecoverable error, passing the result's errors
        // and false for the displayed flag.
        onUnrecoverableError(submissionResult.getErrors(), false);
    }

    @Override
    public void onUnrecoverableError(final Throwable error, final boolean displayed)
    {
        // A null process type is not PARTIAL, so it falls through to the error screen.
        if (mProcessType == ShmProcessType.PARTIAL)
        {
            finish();
            ((VelnemexSdk) VelnemexSdk.getInstance()).onProcessError(error);
        }
        else
        {
            final Intent intent = SubmissionResultSimpleActivity.newIntentError(this, error);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onRecoverableError(Throwable throwable, DialogInterface.OnClickListener onClickListener)
    {
        String message = ErrorHelper.getRecoverableMessage(throwable);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be dismissed by back or outside touch, so the user must pick one. Exit
        // escalates to the unrecoverable path with displayed set to true, and retry runs the
        // caller's listener.
        builder.setTitle(R.string.shm_common_error_alert_header_label)
                .setMessage(message)
                .setPositiveButton(R.string.shm_common_error_alert_exit_button, (dialogInterface, i) -> onUnrecoverableError(throwable, true))
                .setNegativeButton(R.string.shm_common_retry_alert_retry_button, onClickListener)
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void showLoading()
    {
        // The loader is made visible before its animation starts, and hideLoading stops it in the
        // reverse order.
        mLoaderView.setVisibility(View.VISIBLE);
        mLoaderView.start();
    }

    @Override
    public void hideLoading()
    {
        mLoaderView.stop();
        mLoaderView.setVisibility(View.GONE);
    }

    @Override
    public ShmAnalyticPage getPageName() {
        return null;
    }

    @Override
    public Map<String, String> getPageParameters() {
        return null;
    }
}
