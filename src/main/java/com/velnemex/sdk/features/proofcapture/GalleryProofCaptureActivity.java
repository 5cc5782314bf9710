/*
 * Runs proof capture from the device's image gallery on top of the shared ProofCaptureActivity
 * flow. onCreateSafe creates a GalleryProofCapturePresenter and exposes requestGalleryPermission
 * and showGallery for it to drive. The picker's result comes back to onActivityResult, where
 * handlePicturePicked opens the chosen image, reads its orientation and hands the file descriptor
 * to the presenter, first removing the newest preview when replacing. No camera cell exists here,
 * so previews start at position 0.
 */
package com.velnemex.sdk.features.proofcapture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.permission.PermissionConfiguration;
import com.velnemex.sdk.core.model.permission.PermissionConfigurationType;
import com.velnemex.sdk.core.model.sharedentities.ShmProcessType;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.core.model.upload.Picture;
import com.velnemex.sdk.features.permissions.PermissionActivity;
import com.velnemex.sdk.features.proofcapture.presenter.GalleryProofCapturePresenter;
import com.velnemex.sdk.features.proofcapture.presenter.IGalleryProofCaptureView;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class GalleryProofCaptureActivity extends ProofCaptureActivity<GalleryProofCapturePresenter> implements IGalleryProofCaptureView {

    //region Class Attributes
    public static final String TAG = GalleryProofCaptureActivity.class.getSimpleName();
    /**
     * Picker request codes. Replace removes the preview at position 0 once the new picture has
     * been opened, before it is added, while add keeps every existing preview.
     */
    public static final int GALLERY_ADD_PICTURE_RESULT_CODE = 16752;
    public static final int GALLERY_REPLACE_PICTURE_RESULT_CODE = 64231;
    //endregion

    //region ProofCaptureActivity Implementation
    @Override
    public int getPreviewPositionOffset()
    {
        // No camera cell precedes the previews, so they begin at adapter position 0, and
        // showPicture passes the same 0.
        return 0;
    }

    @Override
    public boolean canDisplayPreviousImageBanner()
    {
        return false;
    }

    @Override
    public ShmAnalyticPage getPageName()
    {
        // Only receipt captures are tracked as a page here; otherwise the result is null.
        return mProofCaptureConfiguration.isReceiptCapture() ? ShmAnalyticPage.PROOF_CAPTURE_GALLERY : null;
    }
    //endregion

    //region Public overridden methods
    @Override
    public Map<String, String> getPageParameters()
    {
        return null;
    }

    @Override
    public void onCreateSafe(Bundle savedInstanceState)
    {
        super.onCreateSafe(savedInstanceState);
        // Built after super.onCreateSafe with offset 0 and the banner height in pixels, then told
        // the view is ready.
        mPresenter = new GalleryProofCapturePresenter(this, mProofCaptureConfiguration, getPreviewPositionOffset(), getResources().getDimensionPixelSize(R.dimen.shm_proof_capture_previous_image_height));
        mPresenter.onViewCreated();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_ADD_PICTURE_RESULT_CODE
                || requestCode == GALLERY_REPLACE_PICTURE_RESULT_CODE) {
            // Any result other than RESULT_OK, such as a cancelled picker, counts as no photo
            // picked. When replacing, the old preview is then kept, because removePicture runs
            // only inside handlePicturePicked.
            if (resultCode == Activity.RESULT_OK) {
                handlePicturePicked(data.getData(), requestCode == GALLERY_REPLACE_PICTURE_RESULT_CODE);
            } else {
                mPresenter.onNoPhotoPicked();
            }
        } else if (requestCode == PermissionConfigurationType.GALLERY.getRequestCode())
        {
            // Permission results from PermissionActivity count as authorized only on
            // PERMISSION_GRANTED_RESULT.
            boolean authorized = resultCode == PermissionActivity.PERMISSION_GRANTED_RESULT;
            mPresenter.onRequestPermissionsResult(PermissionConfigurationType.GALLERY.getPermissionId(), authorized);
        }
    }


    private void handlePicturePicked(Uri imageUri, boolean isReplace) {
        ParcelFileDescriptor parcelFileDescriptor = null;

        try {
            // Opened read-only. If the URI cannot be opened, the FileNotFoundException path below
            // reports no photo picked and nothing is removed.
            parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            String[] filePathColumn = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.ORIENTATION
            };
            // The content resolver query can return null, in which case the cursor block is
            // skipped.
            Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
            // Orientation is read from the first row only, and stays 0 when it is unavailable.
            int orientation = 0;
            if (cursor != null) {
                try {
                    int orientationIndex = cursor.getColumnIndex(filePathColumn[1]);
                    if (orientationIndex >= 0 && cursor.moveToFirst()) {
                        orientation = cursor.getInt(orientationIndex);
                    }
                } finally {
                    cursor.close();
                }
            }

            if (isReplace) {
                // Replace always removes position 0, the newest preview, the only one that offers
                // retakePhoto. It goes only once the new picture has been opened.
                mPresenter.removePicture(0);
            }
            // The descriptor is closed in the finally block as soon as this call returns, so the
            // presenter has to read the image within the call.
            mPresenter.onGalleryPicturePicked(fileDescriptor, orientation);
        } catch (FileNotFoundException e) {
            // Only FileNotFoundException is caught here. It is logged and reported as no photo
            // picked.
            e.printStackTrace();
            ((VelnemexSdk) VelnemexSdk.getInstance()).onLogError(e);
            mPresenter.onNoPhotoPicked();

        } finally {
            // A failure to close is only logged and does not change what the presenter was told.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ((VelnemexSdk) VelnemexSdk.getInstance()).onLogError(e);
                }
            }
        }
    }

    public static Intent newIntent(Activity contextActivity, ShmProcessType shmProcessType, ShmProofCaptureConfiguration proofCaptureConfiguration)
    {
        Intent galleryProofCaptureIntent = new Intent(contextActivity, GalleryProofCaptureActivity.class);
        galleryProofCaptureIntent.putExtra("PROCESS_TYPE_KEY", shmProcessType);
        // The configuration is optional here. When it is null, the extra is left out and nothing
        // is logged.
        if (proofCaptureConfiguration != null)
        {
            Log.d(TAG, "newIntent: for purpose: " + proofCaptureConfiguration.getPurpose());
            galleryProofCaptureIntent.putExtra("PROOF_CAPTURE_CONFIGURATION_KEY", proofCaptureConfiguration);
        }
        return galleryProofCaptureIntent;
    }
    //endregion

    //region View
    @Override
    public void requestGalleryPermission()
    {
        PermissionConfiguration galleryPermissionConfiguration = new PermissionConfiguration(PermissionConfigurationType.GALLERY);
        startActivityForResult(PermissionActivity.newIntent(this, galleryPermissionConfiguration), galleryPermissionConfiguration.getRequestCode());
    }

    @Override
    public void showGallery(boolean isReplace)
    {
        // Picks from external image content. The request code alone tells onActivityResult whether
        // to add the picture or replace the newest one.
        Intent getPictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if(isReplace)
        {
            startActivityForResult(getPictureIntent, GALLERY_REPLACE_PICTURE_RESULT_CODE);
        }
        else
        {
            startActivityForResult(getPictureIntent, GALLERY_ADD_PICTURE_RESULT_CODE);
        }
    }

    @Override
    public void showPicture(Picture picture)
    {
        // Offset 0, matching getPreviewPositionOffset.
        mPresenter.onPictureTaken(picture, 0);
    }

    @Override
    public void retakePhoto(int positionInList)
    {
        // positionInList is ignored. The replacement always targets position 0, and only after a
        // picture is picked, so cancelling the picker keeps the current preview.
        showGallery(true);
    }

    @Override
    public void showCameraToolbar(GalleryToolbarData galleryToolbarData)
    {
        // Unlike the camera screen, the take-picture button only gets its visibility here; no
        // click handler is attached.
        mCameraToolbarView.getCameraCaptureButton().setVisibility(galleryToolbarData.isShowTakePictureButton() ? View.VISIBLE : View.GONE);
        mCameraToolbarView.getAddPictureImageButton().setVisibility(galleryToolbarData.isShowAddPictureButton() ? View.VISIBLE : View.GONE);
        mCameraToolbarView.getAddPictureImageButton().setOnClickListener(galleryToolbarData.getAddPictureListener());
        mCameraToolbarView.getAddPictureImageButton().setColor(androidx.core.content.ContextCompat.getColor(this, galleryToolbarData.getAddPictureColorTint()));

        // Dropping the add-picture button from both preview lists keeps it out of the views those
        // lists control.
        if (galleryToolbarData.isRemoveAddPictureButton())
        {
            this.mLastPreviewViews.remove(mCameraToolbarView.getAddPictureImageButton());
            this.mOtherPreviewsViews.remove(mCameraToolbarView.getAddPictureImageButton());
        }
    }
    //endregion
}
