/*
 * Declares what a camera proof-capture view must offer its presenter: the camera lifecycle and
 * camera switching, the permission request, auto or manual mode, photo requests and display of a
 * captured picture. It also defines the toolbar configuration object the presenter fills in before
 * calling showCameraToolbar.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.view.View;

import com.velnemex.sdk.core.managers.CameraManager;
import com.velnemex.sdk.core.model.upload.Picture;

public interface ICameraProofCaptureView extends IProofCaptureView {
    void setCameraCaptureViewsVisibility(float value);

    void startCapture(CameraManager pCameraManager);

    void stopCapture();

    /**
     * Empty abstract base that gives toolbar data a common supertype.
     */
    abstract class ItemData {

    }

    /**
     * Plain holder for the toolbar's button flags, click listeners and add-button tint. Each field
     * has a matching getter and setter.
     */
    class CameraToolbarData extends ItemData {

        public boolean showTakePictureButton;
        public boolean showAddPictureButton;
        /**
         * Independent of showAddPictureButton, so callers set both flags to describe a shown,
         * hidden or removed button.
         */
        public boolean removeAddPictureButton;
        /**
         * The listeners may stay null if a caller never sets them; the holder applies no defaults.
         */
        public View.OnClickListener takePictureListener;
        public View.OnClickListener addPictureListener;
        public int addPictureColorTint;

        public boolean isShowTakePictureButton() {
            return showTakePictureButton;
        }

        public void setShowTakePictureButton(boolean showTakePictureButton) {
            this.showTakePictureButton = showTakePictureButton;
        }

        public boolean isShowAddPictureButton() {
            return showAddPictureButton;
        }

        public void setShowAddPictureButton(boolean showAddPictureButton) {
            this.showAddPictureButton = showAddPictureButton;
        }

        public boolean isRemoveAddPictureButton() {
            return removeAddPictureButton;
        }

        public void setRemoveAddPictureButton(boolean removeAddPictureButton) {
            this.removeAddPictureButton = removeAddPictureButton;
        }

        public View.OnClickListener getTakePictureListener() {
            return takePictureListener;
        }

        public void setTakePictureListener(View.OnClickListener takePictureListener) {
            this.takePictureListener = takePictureListener;
        }

        public View.OnClickListener getAddPictureListener() {
            return addPictureListener;
        }

        public void setAddPictureListener(View.OnClickListener addPictureListener) {
            this.addPictureListener = addPictureListener;
        }

        public int getAddPictureColorTint() {
            return addPictureColorTint;
        }

        public void setAddPictureColorTint(int addPictureColorTint) {
            this.addPictureColorTint = addPictureColorTint;
        }
    }

    void requestCameraPermission();

    /**
     * Takes the contour presenter's item data, so each listed camera brings its manager, auto flag
     * and proof capture.
     */
    void addCameraToList(IContourDetectionCameraView.ProofCameraItemData pProofCamera);

    void switchCamera(CameraManager pManager);

    void changeToAutoMode();

    void changeToManualMode();

    void requestPhotoTaking();

    void showCamera();

    void showCameraToolbar(CameraToolbarData pData);

    void showCameraSwitch();

    void hideOverlay();

    void showPicture(Picture pPicture);

    /**
     * Redeclares the back navigation inherited from IProofCaptureView as part of this contract.
     */
    @Override
    void goToBack();
}
