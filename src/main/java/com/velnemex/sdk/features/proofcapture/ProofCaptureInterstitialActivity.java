/*
 * Shows a configurable interstitial before proof capture, offering camera, gallery and, when skip
 * text is given, skipping. initParameters reads the capture configuration and creates the
 * presenter that onCreateSafe then notifies, and getMainView supplies the content view. The
 * presenter answers through showContent and the navigation methods. These return an empty picture
 * list, open submission, or hand off to a capture activity that forwards its result to this
 * screen's caller.
 */
package com.velnemex.sdk.features.proofcapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velnemex.sdk.R;
import com.velnemex.sdk.core.model.sharedentities.ShmInterstitial;
import com.velnemex.sdk.core.model.sharedentities.ShmProcessType;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.features.BaseInterstitialActivity;
import com.velnemex.sdk.features.proofcapture.presenter.IProofCaptureInterstitialView;
import com.velnemex.sdk.features.proofcapture.presenter.ProofCaptureInterstitialPresenter;
import com.velnemex.sdk.helpers.LoggerHelper;

import java.util.ArrayList;
import java.util.Map;

public class ProofCaptureInterstitialActivity extends BaseInterstitialActivity implements IProofCaptureInterstitialView {

    //Init
    public ProofCaptureInterstitialPresenter mPresenter;

    //Layout
    public TextView mContentTextView;
    public ImageView mImageView;

    //Data
    public ShmInterstitial mInterstitial;

    public static Intent newIntent(Activity packageContext, ShmProcessType processType, ShmProofCaptureConfiguration proofCaptureConfiguration) {
        Intent proofCaptureInterstitialIntent = new Intent(packageContext, ProofCaptureInterstitialActivity.class);
        proofCaptureInterstitialIntent.putExtra("PROCESS_TYPE_KEY", processType);
        // The configuration extra is added only when non-null; otherwise initParameters reads null
        // and the presenter receives null.
        if (proofCaptureConfiguration != null) {
            proofCaptureInterstitialIntent.putExtra("PROOF_CAPTURE_CONFIGURATION_KEY", proofCaptureConfiguration);
        }
        return proofCaptureInterstitialIntent;
    }

    @Override
    public ShmAnalyticPage getPageName() {
        return null;
    }

    @Override
    public Map<String, String> getPageParameters() {
        return null;
    }

    @Override
    public void onCreateSafe(@Nullable Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);

        mPresenter.onViewCreated();
    }

    @Override
    public void initParameters() {
        super.initParameters();

        // Same key newIntent writes; mInterstitial is set only when a configuration exists, and
        // the presenter is created either way.
        mProofCaptureConfiguration = getIntent().getParcelableExtra("PROOF_CAPTURE_CONFIGURATION_KEY");
        if (mProofCaptureConfiguration != null) {
            mInterstitial = mProofCaptureConfiguration.getInterstitial();
            LoggerHelper.log("Receipt interstitial: " + mInterstitial);
        }
        mPresenter = new ProofCaptureInterstitialPresenter(this, mProofCaptureConfiguration);
    }

    @Override
    public View getMainView() {
        // Inflated with no parent, so the XML root's layout attributes are not applied at inflate
        // time.
        View interstitialView = getLayoutInflater().inflate(R.layout.view_receipt_interstitial, null);
        mContentTextView = interstitialView.findViewById(R.id.dynamic_interstitial_content);
        mImageView = interstitialView.findViewById(R.id.dynamic_interstitial_image);
        return interstitialView;
    }

    @Override
    public void showContent(Data data) {
        mContentTextView.setText(data.getContent());

        // The initial group shows the bundled drawable; any other group loads the image URL with
        // fit-center scaling and a 300 ms cross-fade.
        if ("initial".equals(mProofCaptureConfiguration.getGroupKey())) {
            mImageView.setImageResource(R.drawable.shm_receipt_interstitial);
        } else {
            Glide.with(this)
                    .load(data.getImageUrl())
                    .apply(new RequestOptions().fitCenter())
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(mImageView);
        }

        mPrimaryButton.setText(data.getCameraButtonText());
        mPrimaryButton.setIcon(data.getCameraButtonIcon());
        mPrimaryButton.setOnClickListener(view -> mPresenter.cameraButtonClicked());

        mLinkButton.setText(data.getGalleryButtonText());
        mLinkButton.setOnClickListener(view -> mPresenter.linkButtonClicked());

        // Without skip text the second button is hidden and gets no listener.
        if (data.getSkipButtonText() != null) {
            mSecondButton.setText(data.getSkipButtonText());
            mSecondButton.setOnClickListener(view -> mPresenter.skipButtonClicked());
        } else {
            mSecondButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void finishWithoutOutput() {
        Intent returnIntent = getIntent();
        // An empty list under stepPictureIds with RESULT_OK gives the caller a success carrying no
        // pictures.
        returnIntent.putExtra("stepPictureIds", new ArrayList<String>());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void goToSubmission() {
        // Starts submission without finishing, so this interstitial stays on the back stack
        // beneath it.
        startActivity(SubmissionUploadActivity.newIntent(this, mProcessType));
    }

    @Override
    public void goToCameraCapture(ShmProofCaptureConfiguration proofCaptureConfiguration) {
        Intent intent = CameraProofCaptureActivity.newIntent(this, mProcessType, proofCaptureConfiguration);
        // FORWARD_RESULT hands the capture activity's result to this interstitial's caller, because
        // finish then drops this interstitial from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void goToGalleryCapture(ShmProofCaptureConfiguration proofCaptureConfiguration) {
        Intent intent = GalleryProofCaptureActivity.newIntent(this, mProcessType, proofCaptureConfiguration);
        // Same forward-and-finish hand-off as the camera path.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onViewDestroyed();
        }
        super.onDestroy();
    }
}
