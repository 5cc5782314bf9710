/*
 * Drives the camera-based proof capture screen: it chooses the camera facing and capture mode from
 * the proof configuration, builds the camera toolbar and camera item, and opens or releases the
 * camera as the view resumes and pauses. Captured pictures come from the camera manager's stream,
 * are handled on an I/O thread and delivered to the view on the main thread. The capture duration
 * is shared state: it is short until the first picture is added and goes back to short when the
 * picture list is emptied. Page swipes fade the capture controls, and the mode selector and camera
 * switch are passed on to the view.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.Manifest;

import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.managers.CameraManager;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmCameraFacing;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionOverlay;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.core.model.upload.Picture;
import com.velnemex.sdk.helpers.CameraHelper;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CameraProofCapturePresenter extends ProofCapturePresenter<ICameraProofCaptureView>
{
    public static final String TAG = "CameraProofCapturePresenter";

    /**
     * Capture times handed to the camera manager, used before the first picture and after it.
     */
    public static final int FIRST_CAPTURE_DURATION = 500;
    public static final int DEFAULT_CAPTURE_DURATION = 1000;
    public CameraManager mCameraManager;
    public ShmCameraFacing mCameraFacing;
    public boolean mAutoAsDefaultMode;

    public CameraProofCapturePresenter(final ICameraProofCaptureView view, final ShmProofCaptureConfiguration proofConfig, final int brandId, final int offerId)
    {
        super(view, proofConfig, brandId, offerId);

        mCameraFacing = proofConfig.getCameraFacing();

        mCameraManager = new CameraManager(mCameraFacing);

        // Auto mode is the default only for the receipt overlay on a camera with continuous
        // autofocus.
        mAutoAsDefaultMode = (proofConfig.getOverlay() == ShmSubmissionOverlay.RECEIPT) && mCameraManager.hasContinuousAutoFocus();
    }

    @Override
    public void onViewCreated()
    {
        super.onViewCreated();

        // The subscription is added to the shared disposables, so clearing them ends picture
        // delivery.
        getDisposables().add(mCameraManager.getPictureTaken().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(picture -> mView.showPicture(picture), Throwable::printStackTrace));

        final ICameraProofCaptureView.CameraToolbarData cameraToolbarData =
            new ICameraProofCaptureView.CameraToolbarData();
        cameraToolbarData.setShowAddPictureButton(false);
        // In auto mode the manual shutter button is hidden.
        cameraToolbarData.setShowTakePictureButton(!isAutoAsDefaultMode());
        cameraToolbarData.setTakePictureListener(view -> onCameraCaptureClicked());
        cameraToolbarData.setAddPictureListener(view -> onAddPictureClicked());
        cameraToolbarData.setAddPictureColorTint(R.color.shm_proof_capture_button_enabled);
        // The add-picture button starts hidden, and it is removed outright when the configuration
        // forbids multiple pictures.
        cameraToolbarData.setRemoveAddPictureButton(!mProofConfig.getAllowMultiplePictures());
        mView.showCameraToolbar(cameraToolbarData);

        addCamera();

        mCameraManager.setCaptureDuration(FIRST_CAPTURE_DURATION);

        if (mProofConfig.getOverlay() == ShmSubmissionOverlay.NONE)
        {
            mView.hideOverlay();
        }
        // The camera switch is offered only for a front-facing camera with no overlay.
        if (mProofConfig.getOverlay() == ShmSubmissionOverlay.NONE && mProofConfig.getCameraFacing() == ShmCameraFacing.FRONT)
        {
            mView.showCameraSwitch();
        }
    }

    @Override
    public void onViewResumed()
    {
        super.onViewResumed();

        boolean cameraFound = (this.mCameraManager != null);

        // Capture starts only if the device has camera hardware, permission is granted and a
        // camera is open; if any check fails, permission is requested instead.
        if (!CameraHelper.checkCameraHardware() || !CameraHelper.checkCameraPermission() ||
                !cameraFound || (this.mCameraManager.getCamera() == null))
        {
            mView.requestCameraPermission();
        }
        else
        {
            mView.startCapture(this.mCameraManager);
        }
    }

    @Override
    public void onSubmitClicked()
    {
        // The camera-submit analytic event, sent with an empty parameter map, is logged only for
        // receipt capture and before the superclass submits.
        if (mProofConfig.isReceiptCapture())
        {
            ((VelnemexSdk)((VelnemexSdk.getInstance()))).onLogEvent(ShmAnalyticEvent.PICTURE_FROM_CAMERA_SUBMIT, new HashMap<>());
        }

        super.onSubmitClicked();
    }

    @Override
    public void onViewPaused()
    {
        super.onViewPaused();

        if (this.mCameraManager != null)
        {
            // The camera is released before the view stops capture, so another app can use it
            // while this screen is paused.
            this.mCameraManager.releaseCamera();
        }

        this.mView.stopCapture();
    }

    public void onRequestPermissionsResult(final String permission, boolean permissionGranted)
    {
        // Results for any other permission are ignored. A denied camera permission leaves the
        // screen, and a granted one adds the camera item.
        if (permission.equals(Manifest.permission.CAMERA))
        {
            if (!permissionGranted)
            {
                mView.goToBack();
            }
            else
            {
                addCamera();
            }
        }
    }

    public void addCamera()
    {
        if (CameraHelper.checkCameraHardware() && CameraHelper.checkCameraPermission())
        {
            final IContourDetectionCameraView.ProofCameraItemData cameraItemData =
                new IContourDetectionCameraView.ProofCameraItemData(mAutoAsDefaultMode, mCameraManager, mProofConfig);
            mView.addCameraToList(cameraItemData);
        }
    }

    /**
     * With 3 items, the last index is 2 and the second-last is 1. On page 2 the controls are fully
     * shown, and on page 1 their alpha is the offset to the seventh power, so 0.5 gives about
     * 0.008 and 0.9 gives about 0.48. The controls stay nearly invisible until the swipe is almost
     * done, and other pages leave them unchanged.
     */
    public void onPageMoved(final Integer currentPosition, final Float positionOffset, final Integer itemsNumber)
    {
        int secondLastItemIndex = itemsNumber - 2;
        int lastItemIndex = itemsNumber - 1;

        final float alpha = (float) Math.pow(positionOffset, 7);

        if (currentPosition == lastItemIndex)
        {
            mView.setCameraCaptureViewsVisibility(1);
        }
        else if (currentPosition == secondLastItemIndex)
        {
            mView.setCameraCaptureViewsVisibility(alpha);
        }
    }

    public boolean isAutoAsDefaultMode()
    {
        return mAutoAsDefaultMode;
    }

    public void onCameraModeSelectorClicked(final int cameraControlIndex)
    {
        // Only index 2 selects manual mode, and every other index selects auto mode.
        if (cameraControlIndex == 2)
        {
            mView.changeToManualMode();
        }
        else
        {
            mView.changeToAutoMode();
        }
    }

    public void onCameraCaptureClicked()
    {
        mView.requestPhotoTaking();
    }

    public void onAddPictureClicked()
    {
        mView.showCamera();
    }

    @Override
    public void addPicture(Picture picture, int index)
    {
        super.addPicture(picture, index);

        // After a picture is added, captures use the longer duration.
        mCameraManager.setCaptureDuration(DEFAULT_CAPTURE_DURATION);
    }

    @Override
    public void removePicture(int index)
    {
        super.removePicture(index);

        // When the last picture is removed, the first-capture duration comes back.
        if (mReceiptPictureList.isEmpty())
        {
            mCameraManager.setCaptureDuration(FIRST_CAPTURE_DURATION);
        }
    }

    public void switchCamera()
    {
        // Any facing other than BACK, including null, switches to BACK.
        if (mCameraFacing == ShmCameraFacing.BACK)
        {
            mCameraFacing = ShmCameraFacing.FRONT;
        }
        else
        {
            mCameraFacing = ShmCameraFacing.BACK;
        }

        mCameraManager.switchCamera(mCameraFacing);

        mView.switchCamera(mCameraManager);
    }
}
