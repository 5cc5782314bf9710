/*
 * Shows a plain success or failure screen after a submission and returns the outcome to the
 * calling activity. newIntentSuccess passes the submission and newIntentError passes a Throwable;
 * onCreateSafe treats the screen as a success exactly when a submission extra is present. On
 * success it shows fixed success texts, and on failure it shows the message that ErrorHelper
 * builds from the throwable. The button then returns the submission or the throwable as the
 * activity result. A failure event is logged only for functional exceptions that carry error
 * objects.
 */
package com.velnemex.sdk.features.submit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.errors.exceptions.ShmFunctionalException;
import com.velnemex.sdk.core.model.sharedentities.ShmActivityResult;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.features.BaseActivity;
import com.velnemex.sdk.features.commons.views.VelnemexButton;
import com.velnemex.sdk.helpers.ErrorHelper;

import java.util.HashMap;
import java.util.Map;

public class SubmissionResultSimpleActivity extends BaseActivity {

	/**
	 * These key strings differ from the ones in SubmissionResultDetailedActivity, so intents built
	 * for one activity cannot be read by the other.
	 */
	public static final String SUBMISSION_KEY = "SUBMISSION_KEY";
	public static final String THROWABLE_KEY = "THROWABLE_KEY";

	public ShmSubmission mSubmission;
	public Throwable mThrowable;
	/**
	 * Derived only from the presence of the submission extra; the throwable plays no part in the
	 * decision.
	 */
	public boolean mIsSuccess;

	public static Intent newIntentError(Activity fromActivity, Throwable throwable) {
		final Intent intent = new Intent(fromActivity, SubmissionResultSimpleActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putSerializable(THROWABLE_KEY, throwable);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Success intents put the submission straight into the extras without a Bundle;
	 * getParcelableExtra reads it the same way.
	 */
	public static Intent newIntentSuccess(Activity fromActivity, ShmSubmission submission) {
		final Intent intent = new Intent(fromActivity, SubmissionResultSimpleActivity.class);
		intent.putExtra(SUBMISSION_KEY, submission);
		return intent;
	}


	@Override
	public ShmAnalyticPage getPageName() {
		return mIsSuccess ? ShmAnalyticPage.SUCCESS : ShmAnalyticPage.FAIL;
	}

	@Override
	public Map<String, String> getPageParameters() {
		HashMap<String, String> parameters = new HashMap<>();
		if (mSubmission != null) {
			if(mSubmission.getCoupons() != null){
				parameters.put("NbSuccess", String.valueOf(mSubmission.getCoupons().size()));
			}
		}
		if(!mIsSuccess){
			// On failure NbFail is always reported as "0", whatever the throwable holds.
			parameters.put("NbFail", String.valueOf(0));
		}
		return parameters;
	}

	@Override
	public void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSafe(savedInstanceState);
		setContentView(R.layout.activity_simple_submission_result);
		mSubmission = getIntent().getParcelableExtra(SUBMISSION_KEY);
		mThrowable = (Throwable) getIntent().getSerializableExtra(THROWABLE_KEY);
		// If both extras were present, the success branch wins, but the throwable-based event
		// logging below still runs.
		mIsSuccess = mSubmission != null;

		ImageView submissionResultImage = findViewById(R.id.simple_submission_result_image);
		TextView submissionResultTitle = findViewById(R.id.simple_submission_result_title);
		TextView submissionResultInformation = findViewById(R.id.simple_submission_result_information);
		VelnemexButton actionButton = findViewById(R.id.simple_submission_result_button);

		if(mIsSuccess) {
			submissionResultImage.setImageResource(R.drawable.shm_ic_success);
			submissionResultTitle.setText(R.string.shm_submit_interstitial_success_header_label);
			submissionResultInformation.setText(R.string.shm_submit_interstitial_success_instructions_label_android);
			actionButton.setOnClickListener(v -> {
				final Intent returnIntent = new Intent();
				returnIntent.putExtra("submission", mSubmission);
				setResult(ShmActivityResult.RESULT_SUBMISSION, returnIntent);
				finish();
		});
		}
		else {
			submissionResultImage.setImageResource(R.drawable.shm_ic_error);
			submissionResultTitle.setText(R.string.shm_submit_interstitial_fail_header_label);
			// getHumanMessage falls back to the generic unknown-error text, so this view never
			// gets an empty message.
			submissionResultInformation.setText(ErrorHelper.getHumanMessage(mThrowable));

			// Hands the original throwable back under "throwable" with RESULT_THROWABLE so the
			// caller can react to the actual error.
			actionButton.setOnClickListener(v -> {
				final Intent returnIntent = new Intent();
				returnIntent.putExtra("throwable", mThrowable);
				setResult(ShmActivityResult.RESULT_THROWABLE, returnIntent);
				finish();
			});
		}

		if(mThrowable instanceof ShmFunctionalException) {
			ShmFunctionalException error = (ShmFunctionalException) mThrowable;
			// Only the first error code is logged, e.g. a list of three errors gives one
			// SUBMISSION_FAILED event with the code at index 0; a null or empty list logs nothing.
			if (error.getApiErrorObjectList() != null && error.getApiErrorObjectList().length > 0) {
				HashMap<String, String> behaviourParameters = new HashMap<>();
				behaviourParameters.put("FailReason", error.getApiErrorObjectList()[0].getCode());
				((VelnemexSdk) VelnemexSdk.getInstance()).onLogEvent(ShmAnalyticEvent.SUBMISSION_FAILED, behaviourParameters);
			}
		}
	}
}
