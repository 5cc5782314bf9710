/*
 * Presents the screen shown before proof capture. On view creation it copies the text and image
 * from the configuration's interstitial into a Data holder, adds the localized gallery label and
 * the optional skip label, and hands the holder to the view once. Each click handler then forwards
 * to a single navigation call, and the capture routes pass on the same configuration the presenter
 * was built with.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.content.Context;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.core.model.sharedentities.ShmInterstitial;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.features.BasePresenter;

public class ProofCaptureInterstitialPresenter extends BasePresenter<IProofCaptureInterstitialView> {

    /**
     * Must be non-null and hold a non-null interstitial before onViewCreated, which dereferences
     * both without checking.
     */
    public ShmProofCaptureConfiguration mProofCaptureConfiguration;

    public ProofCaptureInterstitialPresenter(IProofCaptureInterstitialView view, ShmProofCaptureConfiguration proofCaptureConfiguration) {
        super(view);
        mProofCaptureConfiguration = proofCaptureConfiguration;
    }

    @Override
    public void onViewDestroyed() {
        // Do nothing
    }

    @Override
    public void onViewCreated() {
        // Uses the application context only to resolve string resources, so no context is held
        // beyond this method.
        Context context = SharedApplication.getInstance().getApplicationContext();

        IProofCaptureInterstitialView.Data data = new IProofCaptureInterstitialView.Data();

        ShmInterstitial interstitial = mProofCaptureConfiguration.getInterstitial();
        data.setContent(interstitial.getContent());
        data.setImageUrl(interstitial.getImageUrl());
        data.setCameraButtonIcon(R.drawable.shm_ic_camera);
        data.setCameraButtonText(interstitial.getButtonLabel());
        // The skip label is only added for skippable configurations; otherwise skipButtonText
        // stays null in Data.
        if (mProofCaptureConfiguration.getSkippable()) {
            data.setSkipButtonText(context.getString(R.string.shm_proof_capture_interstitial_skip_button));
        }
        data.setGalleryButtonText(context.getString(R.string.shm_proof_capture_interstitial_gallery_link));

        mView.showContent(data);
    }

    public void cameraButtonClicked() {
        mView.goToCameraCapture(mProofCaptureConfiguration);
    }

    public void linkButtonClicked() {
        mView.goToGalleryCapture(mProofCaptureConfiguration);
    }

    public void skipButtonClicked() {
        mView.finishWithoutOutput();
    }
}
