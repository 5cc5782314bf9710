/*
 * Contract for the screen shown before proof capture. The presenter fills one Data holder for
 * showContent, then routes each button to camera capture, gallery capture, submission or finishing
 * without output. ProofCaptureInterstitialPresenter in this package builds that Data in
 * onViewCreated and passes its configuration along to both capture routes.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.features.BasePresenter;

public interface IProofCaptureInterstitialView extends BasePresenter.IView {

    void showContent(Data data);

    void goToCameraCapture(ShmProofCaptureConfiguration proofCaptureConfiguration);

    void goToGalleryCapture(ShmProofCaptureConfiguration proofCaptureConfiguration);

    void goToSubmission();

    void finishWithoutOutput();

    /**
     * Filled once by ProofCaptureInterstitialPresenter. Every text field except skipButtonText is
     * always set there, while skipButtonText is set only for skippable configurations and
     * otherwise stays null.
     */
    class Data {
        public String imageUrl;
        public String content;
        public String cameraButtonText;
        /**
         * Holds a drawable resource id, R.drawable.shm_ic_camera, when set by the presenter in
         * this package.
         */
        public int cameraButtonIcon;
        public String galleryButtonText;
        public String skipButtonText;

        public int getCameraButtonIcon() {
            return cameraButtonIcon;
        }

        public String getCameraButtonText() {
            return cameraButtonText;
        }

        public String getContent() {
            return content;
        }

        public String getGalleryButtonText() {
            return galleryButtonText;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getSkipButtonText() {
            return skipButtonText;
        }

        public void setCameraButtonIcon(int cameraButtonIcon) {
            this.cameraButtonIcon = cameraButtonIcon;
        }

        public void setCameraButtonText(String cameraButtonText) {
            this.cameraButtonText = cameraButtonText;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setGalleryButtonText(String galleryButtonText) {
            this.galleryButtonText = galleryButtonText;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSkipButtonText(String skipButtonText) {
            this.skipButtonText = skipButtonText;
        }
    }
}
