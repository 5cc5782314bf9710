/*
 * Builds interstitial screens from one shared layout: a cancel cross, a content container filled
 * by getMainView, two styled buttons and a link button. onCreateSafe inflates the layout, runs
 * initParameters, reads the proof capture configuration, binds and styles the views, and then
 * hands them to configureView. Subclasses override configureView's empty hooks. Cancelling, from
 * the cross or the back key, abandons the whole process for receipt capture and only this step
 * otherwise.
 */
package com.velnemex.sdk.features;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.extensions.ViewExtensionKt;
import com.velnemex.sdk.features.commons.views.VelnemexButton;

public abstract class BaseInterstitialActivity extends BaseActivity implements OnCancelSubmissionListener {

    public RelativeLayout mMainLayout;
    public ImageButton mCancelCross;
    public VelnemexButton mPrimaryButton;
    public VelnemexButton mSecondButton;
    public Button mLinkButton;
    public ShmProofCaptureConfiguration mProofCaptureConfiguration;

    @Override
    public void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.activity_abstract_interstitial);
        initParameters();
        // onCancel reads this configuration, so the intent must carry it before a cancel can be
        // handled.
        mProofCaptureConfiguration = getIntent().getParcelableExtra("PROOF_CAPTURE_CONFIGURATION_KEY");

        // Set views
        mCompositeDisposable.add(ViewExtensionKt.setOnClickListenerWithThrottle(mCancelCross = findViewById(R.id.interstitial_cancel_cross), view -> onCancel()));
        mMainLayout = findViewById(R.id.main_layout);
        LinearLayout interstitialContainer = findViewById(R.id.interstitial_container);
        mPrimaryButton = findViewById(R.id.interstitial_first_button);
        addPrimaryButtonStyle(mPrimaryButton);
        mSecondButton =  findViewById(R.id.interstitial_second_button);
        addSecondaryButtonStyle(mSecondButton);
        mLinkButton = findViewById(R.id.interstitial_link_text_view);

        configureView(interstitialContainer, mPrimaryButton,mSecondButton, mLinkButton);
    }

    public void initParameters(){
    }

    public void configureView(LinearLayout interstitialContainer, VelnemexButton primaryButton, VelnemexButton secondButton, Button link){
        // The main view is added before the button hooks run, so the hooks can already find it in
        // the container.
        interstitialContainer.addView(getMainView());
        configureFirstButton(primaryButton);
        configureSecondButton(secondButton);
        configureLink(link);
    }

    public void configureFirstButton(VelnemexButton primaryButton){
    }

    public void configureSecondButton(VelnemexButton secondButton){
    }

    public void configureLink(Button link) {
    }

    public abstract View getMainView();

    public void setCancelCrossVisibility(int visibility){
        mCancelCross.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // Back presses go through the same cancel confirmation as the cross instead of closing the
        // screen directly.
        onCancel();
    }

    @Override
    public void onCancel(){
        if (mProofCaptureConfiguration.isReceiptCapture()) {
            showAbandonProcess();
        }
        else {
            showAbandonStep();
        }
    }
}
