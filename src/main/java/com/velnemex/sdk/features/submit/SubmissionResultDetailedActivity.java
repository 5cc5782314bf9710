/*
 * Shows the outcome of a submission that came back with coupon-level functional errors. newIntent
 * checks the result, then packs the submission as a Parcelable and the ShmFunctionalException as a
 * Serializable into the intent extras. onCreateSafe reads both back into the fields and picks a
 * warning or error look depending on whether a submission came back. It lists the errors against
 * the session's coupons and logs one analytics event per error. The action button hands either the
 * submission or the exception back to the caller as the activity result. getPageName and
 * getPageParameters read the fields set in onCreateSafe, so they need it to have run first.
 */
package com.velnemex.sdk.features.submit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.errors.ApiErrorObject;
import com.velnemex.sdk.core.errors.exceptions.ShmFunctionalException;
import com.velnemex.sdk.core.model.sharedentities.ShmActivityResult;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmissionResult;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.features.BaseActivity;
import com.velnemex.sdk.features.commons.views.VelnemexButton;
import com.velnemex.sdk.features.scanner.view.ValidationCouponListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmissionResultDetailedActivity extends BaseActivity {

	public static final String SUBMISSION_RESULT_KEY = "submission_key";
	public static final String THROWABLE_KEY = "throwable_key";

	public ShmSubmission mSubmission;
	public List<ApiErrorObject> mApiErrorObjects;

	public static Intent newIntent(Activity fromActivity, ShmSubmissionResult submissionResult) {
	    // Throws unless both tests pass: the result reports a coupon-level error and its error
	    // object is a ShmFunctionalException; the unchecked cast in onCreateSafe relies on this.
	    if(!submissionResult.hasCouponLevelError() || !(submissionResult.getErrors() instanceof ShmFunctionalException)){
            throw new IllegalArgumentException("submissionResult must have a least an error which is a ShmFunctionalException with coupon level error");
        }
        final Intent intent = new Intent(fromActivity, SubmissionResultDetailedActivity.class);
        final Bundle bundle = new Bundle();
        // The submission may be absent; it then reads back as null, which selects the FAIL page,
        // the error icon and the throwable result.
        bundle.putParcelable(SUBMISSION_RESULT_KEY, submissionResult.getSubmission());
        bundle.putSerializable(THROWABLE_KEY, submissionResult.getErrors());
        intent.putExtras(bundle);
        return intent;
    }

	@Override
	public ShmAnalyticPage getPageName() {
		// A submission that came back alongside the errors counts as a partial success.
		return mSubmission != null ? ShmAnalyticPage.PARTIAL_SUCCESS : ShmAnalyticPage.FAIL;
	}

	@Override
	public Map<String, String> getPageParameters() {
		HashMap<String, String> parameters = new HashMap<>();
        if(mSubmission != null) {
			// NbSuccess is added only when there is a submission with a coupon list, while NbFail
			// is always added; mApiErrorObjects is dereferenced without a check, so it must
			// already be set.
			if(mSubmission.getCoupons() != null){
            	parameters.put("NbSuccess", String.valueOf(mSubmission.getCoupons().size()));
        	}
        }
		parameters.put("NbFail", String.valueOf(mApiErrorObjects.size()));
		return parameters;
	}

	@Override
	public void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSafe(savedInstanceState);

		setContentView(R.layout.activity_submission_partial_success);
		mSubmission = getIntent().getExtras().getParcelable(SUBMISSION_RESULT_KEY);
        final ShmFunctionalException functionalException = (ShmFunctionalException) getIntent().getExtras().getSerializable(THROWABLE_KEY);
        // Arrays.asList wraps the exception's array in a fixed-size list, so adding to or removing
        // from mApiErrorObjects would throw.
        mApiErrorObjects = Arrays.asList(functionalException.getApiErrorObjectList());

		ImageView errorImage = findViewById(R.id.submission_error_image);
		if(mSubmission != null){
			errorImage.setImageResource(R.drawable.shm_ic_warning);
		}
		else {
			errorImage.setImageResource(R.drawable.shm_ic_error);
		}

		TextView errorInformation = findViewById(R.id.submission_error_information);
		// The plural form follows the error count, e.g. 1 error selects the singular label and 3
		// the plural one.
		errorInformation.setText(getResources().getQuantityText(R.plurals.shm_error_interstitial_label, mApiErrorObjects.size()));

		ValidationCouponListView offerList = findViewById(R.id.submission_error_offer_list);
		offerList.setErrorList(mApiErrorObjects);
		// The coupons shown come from the SDK session's current submission, not from mSubmission,
		// and setErrorList runs first so the list has the errors when the coupons are added.
		offerList.addAllCoupons(VelnemexSdk.getInstance().getSession().getSubmission().getCoupons(),true);

		VelnemexButton actionButton = findViewById(R.id.submission_error_button);
		if(mSubmission != null) {
			// The result carries the submission under "submission" with RESULT_SUBMISSION, and
			// finish() closes this screen so the caller receives it.
			actionButton.setOnClickListener(v -> {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("submission", mSubmission);
				setResult(ShmActivityResult.RESULT_SUBMISSION, returnIntent);
				finish();
		});
		}
		else {
			actionButton.setOnClickListener(v -> {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("throwable", functionalException);
				setResult(ShmActivityResult.RESULT_THROWABLE, returnIntent);
				finish();
			});
		}

		// One COUPON_FAILED event is logged per error, each with its own code as FailReason, e.g.
		// three errors produce three events.
		for(ApiErrorObject error : mApiErrorObjects) {
			HashMap<String, String> behaviourParameters = new HashMap<>();
			behaviourParameters.put("FailReason", error.getCode());
			((VelnemexSdk) VelnemexSdk.getInstance()).onLogEvent(ShmAnalyticEvent.COUPON_FAILED, behaviourParameters);
		}
	}
}
