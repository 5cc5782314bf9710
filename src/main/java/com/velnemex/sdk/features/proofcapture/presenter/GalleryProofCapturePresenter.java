/*
 * Presents proof capture from the device gallery. When the view is created it opens the gallery if
 * read-storage permission is held, or asks for it, and sets up a toolbar with no take-picture
 * button. A picked file is decoded at screen size, rotated and shown as a Picture that carries the
 * proof configuration's purpose, id and group key.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.graphics.Bitmap;

import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.permission.PermissionConfigurationType;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.core.model.upload.Picture;
import com.velnemex.sdk.helpers.AppHelper;
import com.velnemex.sdk.helpers.DeviceHelper;
import com.velnemex.sdk.helpers.ImageHelper;

import java.io.FileDescriptor;
import java.util.HashMap;

public class GalleryProofCapturePresenter extends ProofCapturePresenter<IGalleryProofCaptureView> {

    public static final String TAG = "GalleryProofCapturePresenter";

    /* region Constructor */

    public GalleryProofCapturePresenter(IGalleryProofCaptureView pView,
                                        ShmProofCaptureConfiguration pProofConfig,
                                        int pCurrentProofNumber,
                                        int pNbProofsRequired) {
        super(pView, pProofConfig, pCurrentProofNumber, pNbProofsRequired);
    }

    /* endregion */

    public void onGalleryPicturePicked(FileDescriptor pFileDescriptor, int pOrientation) {
        // Sampling against the screen width and height bounds the decoded size before the rotation
        // by pOrientation.
        Bitmap fileBitmap = ImageHelper.getSampleBitmap(pFileDescriptor, DeviceHelper.getScreenWidth(), DeviceHelper.getScreenHeight());
        final Picture picture = new Picture(ImageHelper.rotate(fileBitmap, pOrientation),
                mProofConfig.getPurpose(),
                mProofConfig.getId(),
                mProofConfig.getGroupKey(),
                true,
                true);
        mView.showPicture(picture);
    }

    public void onAddPictureClicked() {
        mView.showGallery(false);
    }

    @Override
    public void onSubmitClicked() {
        // The analytics event is logged only for receipt captures, with an empty attribute map.
        // The base submit runs in every case.
        if (mProofConfig.isReceiptCapture()) {
            ((VelnemexSdk) VelnemexSdk.getInstance()).onLogEvent(ShmAnalyticEvent.PICTURE_FROM_GALLERY_SUBMIT, new HashMap<String, String>());
        }
        super.onSubmitClicked();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        if (AppHelper.checkReadStoragePermission()) {
            mView.showGallery(false);
        } else {
            mView.requestGalleryPermission();
        }

        IGalleryProofCaptureView.GalleryToolbarData data = new IGalleryProofCaptureView.GalleryToolbarData();
        data.setShowTakePictureButton(false);
        // The add-picture button is shown when multiple pictures are allowed and removed
        // otherwise.
        data.setShowAddPictureButton(mProofConfig.getAllowMultiplePictures());
        data.setAddPictureListener(view -> onAddPictureClicked());
        data.setAddPictureColorTint(R.color.shm_proof_capture_button_enabled);
        data.setRemoveAddPictureButton(!mProofConfig.getAllowMultiplePictures());

        mView.showCameraToolbar(data);
    }

    public void onRequestPermissionsResult(String pPermissionId, boolean pIsRequestGranted) {
        // Results for other permission ids are ignored. Denying the gallery permission leaves the
        // screen.
        if (pPermissionId.equals(PermissionConfigurationType.GALLERY.getPermissionId())) {
            if (pIsRequestGranted) {
                mView.showGallery(false);
            } else {
                mView.goToBack();
            }
        }
    }
}
