/*
 * Extends the proof capture screen contract with gallery calls: showing a single picture, showing
 * a camera toolbar built from GalleryToolbarData, requesting gallery permission and toggling the
 * gallery. goToBack is redeclared with the same signature, so one implementation satisfies both
 * interfaces.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.view.View;

import com.velnemex.sdk.core.model.upload.Picture;

public interface IGalleryProofCaptureView extends IProofCaptureView {

    void showCameraToolbar(GalleryToolbarData galleryToolbarData);

    void showPicture(Picture picture);

    @Override
    void goToBack();

    void requestGalleryPermission();

    void showGallery(boolean show);

    /**
     * The flags are independent booleans, so nothing here stops showAddPictureButton and
     * removeAddPictureButton from both being true; the view decides how they combine. An unset
     * tint stays at the int default of 0, and an unset listener stays null.
     */
    class GalleryToolbarData{
        public boolean showTakePictureButton;
        public boolean showAddPictureButton;
        public int addPictureColorTint;
        public boolean removeAddPictureButton;
        public View.OnClickListener addPictureListener;

        public int getAddPictureColorTint() {
            return addPictureColorTint;
        }

        public View.OnClickListener getAddPictureListener() {
            return addPictureListener;
        }

        public boolean isRemoveAddPictureButton() {
            return removeAddPictureButton;
        }

        public boolean isShowAddPictureButton() {
            return showAddPictureButton;
        }

        public boolean isShowTakePictureButton() {
            return showTakePictureButton;
        }

        public void setAddPictureColorTint(int addPictureColorTint) {
            this.addPictureColorTint = addPictureColorTint;
        }

        public void setAddPictureListener(View.OnClickListener addPictureListener) {
            this.addPictureListener = addPictureListener;
        }

        public void setRemoveAddPictureButton(boolean removeAddPictureButton) {
            this.removeAddPictureButton = removeAddPictureButton;
        }

        public void setShowAddPictureButton(boolean showAddPictureButton) {
            this.showAddPictureButton = showAddPictureButton;
        }

        public void setShowTakePictureButton(boolean showTakePictureButton) {
            this.showTakePictureButton = showTakePictureButton;
        }
    }
}
