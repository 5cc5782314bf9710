/*
 * Runs proof capture from the live camera on top of the shared ProofCaptureActivity flow.
 * onCreateSafe builds a CameraProofCapturePresenter and the list of views whose visibility follows
 * the paging progression, then hands control to the presenter. The presenter calls back through
 * the ICameraProofCaptureView methods to request the camera permission, start, stop or switch the
 * camera, take pictures and toggle auto and manual modes. addCameraToList puts the camera cell at
 * list position 0, so taken pictures are offset by one. Permission results come back through
 * onActivityResult and are forwarded to the presenter.
 */
package com.velnemex.sdk.features.proofcapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.managers.CameraManager;
import com.velnemex.sdk.core.model.permission.PermissionConfiguration;
import com.velnemex.sdk.core.model.permission.PermissionConfigurationType;
import com.velnemex.sdk.core.model.sharedentities.ShmProcessType;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionOverlay;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.core.model.upload.Picture;
import com.velnemex.sdk.features.commons.CellType;
import com.velnemex.sdk.features.permissions.PermissionActivity;
import com.velnemex.sdk.features.proofcapture.presenter.CameraProofCapturePresenter;
import com.velnemex.sdk.features.proofcapture.presenter.ICameraProofCaptureView;
import com.velnemex.sdk.features.proofcapture.presenter.IContourDetectionCameraView;
import com.velnemex.sdk.features.proofcapture.view.CameraModeSelectorView;
import com.velnemex.sdk.features.proofcapture.view.ContourDetectionCameraView;
import com.velnemex.sdk.features.proofcapture.view.ReceiptOverlayView;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CameraProofCaptureActivity extends ProofCaptureActivity<CameraProofCapturePresenter> implements ICameraProofCaptureView {

    //region Class Attributes
    public static final String TAG = CameraProofCaptureActivity.class.getSimpleName();
    //endregion

    //region Instance Attributes
    public List<View> mCameraCaptureViews;
    public CameraModeSelectorView mCameraModeSelectorView;
    public ReceiptOverlayView mOverlayView;
    public ImageButton mSwitchCameraButton;
    //endregion

    //region ProofCaptureActivity Implementation
    @Override
    public int getPreviewPositionOffset()
    {
        // Previews start at adapter position 1, one after the camera cell that addCameraToList
        // inserts at position 0. The same value is passed to the presenter in onCreateSafe.
        return 1;
    }

    @Override
    public boolean canDisplayPreviousImageBanner()
    {
        return true;
    }

    @Override
    public ShmAnalyticPage getPageName()
    {
        // Only receipt captures are tracked as an analytics page; every other capture returns
        // null.
        return mProofCaptureConfiguration.isReceiptCapture() ? ShmAnalyticPage.PROOF_CAPTURE_CAMERA : null;
    }
    //endregion

    //region Public overridden methods
    @Override
    public Map<String, String> getPageParameters()
    {
        return null;
    }

    @Override
    public void setCameraCaptureViewsVisibility(float progression)
    {
        // progression comes from the paging, and every view currently in mCameraCaptureViews gets
        // the same treatment from the base class helper.
        setViewsVisibility(mCameraCaptureViews, progression);
    }

    @Override
    public void onCreateSafe(Bundle savedInstanceState)
    {
        super.onCreateSafe(savedInstanceState);
        // Keeps the display awake while this activity's window is shown, so the screen does not
        // dim during capture.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The presenter receives the preview offset of 1 and the previous-image banner height in
        // pixels.
        mPresenter = new CameraProofCapturePresenter(this, mProofCaptureConfiguration, getPreviewPositionOffset(), getResources().getDimensionPixelSize(R.dimen.shm_proof_capture_previous_image_height));
        mCameraCaptureViews = new ArrayList<>(1);
        mCameraCaptureViews.add(mCameraToolbarView.getCameraCaptureButton());
        // The overlay is created in code and pinned above the toolbar, then joins the capture
        // views so it fades together with the capture button.
        mOverlayView = new ReceiptOverlayView(this);
        addOverlayViewOnToolbarTop(mOverlayView);
        mCameraCaptureViews.add(this.mOverlayView);
        // Only the receipt overlay gets the mode selector. Other captures keep the capture button
        // and overlay in the list, and neither mode switch method is called here.
        if (mProofCaptureConfiguration.getOverlay() == ShmSubmissionOverlay.RECEIPT)
        {
            mCameraModeSelectorView = findViewById(R.id.proof_capture_mode_selector);
            mCameraModeSelectorView.setVisibility(View.VISIBLE);
            mCameraModeSelectorView.setModeListener(mode -> mPresenter.onCameraModeSelectorClicked(mode));
            // 2: automatic mode, 1: manual mode
            mCameraModeSelectorView.setCurrentMode(mPresenter.isAutoAsDefaultMode() ? 2 : 1);
            mCameraCaptureViews.add(mCameraModeSelectorView);

            // Applies the default mode to both the camera view and the capture views. In auto mode
            // the capture button and overlay leave the list and are hidden; in manual mode they
            // are appended and shown.
            if(mPresenter.isAutoAsDefaultMode())
            {
                this.changeToAutoMode();
            }
            else
            {
                this.changeToManualMode();
            }
        }
        // Called only after the capture views and the starting mode are set up.
        mPresenter.onViewCreated();
    }

    @Override
    public void addCameraToList(IContourDetectionCameraView.ProofCameraItemData cameraItemData) {
        // The camera cell always goes in at position 0, ahead of every preview, and the page
        // indicator gets a matching camera icon.
        mRecyclerViewAdapter.addItemAt(0, new Pair<>(CellType.PROOF_CAPTURE_CAMERA, cameraItemData));
        this.mIndicatorPageView.addCameraIcon();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera permission request is handled here. Any result code other than
        // PERMISSION_GRANTED_RESULT, including a cancelled permission screen, is passed on as not
        // authorized.
        if (requestCode == PermissionConfigurationType.CAMERA.getRequestCode())
        {
            boolean authorized = resultCode == PermissionActivity.PERMISSION_GRANTED_RESULT;
            mPresenter.onRequestPermissionsResult(PermissionConfigurationType.CAMERA.getPermissionId(), authorized);
        }
    }

    public static Intent newIntent(Activity contextActivity, ShmProcessType shmProcessType, ShmProofCaptureConfiguration proofCaptureConfiguration)
    {
        Intent cameraProofCaptureIntent = new Intent(contextActivity, CameraProofCaptureActivity.class);
        cameraProofCaptureIntent.putExtra("PROCESS_TYPE_KEY", shmProcessType);
        // proofCaptureConfiguration is dereferenced for this log line, so it must not be null
        // here, unlike in the gallery variant.
        Log.d(TAG, "newIntent: for purpose: " + proofCaptureConfiguration.getPurpose());
        cameraProofCaptureIntent.putExtra("PROOF_CAPTURE_CONFIGURATION_KEY", proofCaptureConfiguration);
        return cameraProofCaptureIntent;
    }
    //endregion

    //region View
    @Override
    public void requestCameraPermission()
    {
        PermissionConfiguration cameraPermissionConfiguration = new PermissionConfiguration(PermissionConfigurationType.CAMERA);
        // The result comes back to onActivityResult under the configuration's request code.
        startActivityForResult(PermissionActivity.newIntent(this, cameraPermissionConfiguration), cameraPermissionConfiguration.getRequestCode());
    }

    @Override
    public void startCapture(CameraManager cameraManager)
    {
        // The orientation is set on the manager before it is handed to the camera view. When
        // getCameraView returns null, the orientation is still set but no capture starts.
        cameraManager.setCameraOrientation(this);
        ContourDetectionCameraView contourDetectionCameraView = getCameraView();
        if (contourDetectionCameraView != null)
        {
            contourDetectionCameraView.startCapture(cameraManager);
        }
    }

    @Override
    public void stopCapture()
    {
        ContourDetectionCameraView contourDetectionCameraView = getCameraView();
        if (contourDetectionCameraView != null)
        {
            contourDetectionCameraView.stopCapture();
        }
    }

    @Override
    public void changeToAutoMode()
    {
        ContourDetectionCameraView contourDetectionCameraView = getCameraView();
        if(contourDetectionCameraView != null)
        {
            contourDetectionCameraView.setAutoMode(true);
        }
        // removeAll with a singleton list drops every occurrence of the button, since
        // changeToManualMode appends without checking whether it is already present.
        mCameraCaptureViews.removeAll(Collections.singletonList(mCameraToolbarView.getCameraCaptureButton()));
        mCameraToolbarView.getCameraCaptureButton().setVisibility(View.GONE);
        mCameraToolbarView.getCameraCaptureButton().setAlpha(0f);
        mCameraCaptureViews.removeAll(Collections.singletonList(this.mOverlayView));
        this.mOverlayView.setVisibility(View.GONE);
    }

    @Override
    public void changeToManualMode()
    {
        ContourDetectionCameraView contourDetectionCameraView = getCameraView();
        if(contourDetectionCameraView != null)
        {
            contourDetectionCameraView.setAutoMode(false);
        }
        mCameraCaptureViews.add(mCameraToolbarView.getCameraCaptureButton());
        mCameraToolbarView.getCameraCaptureButton().setVisibility(View.VISIBLE);
        mCameraToolbarView.getCameraCaptureButton().setAlpha(1.0f);
        mCameraCaptureViews.add(this.mOverlayView);
        this.mOverlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void switchCamera(CameraManager cameraManager)
    {
        ContourDetectionCameraView contourDetectionCameraView = getCameraView();
        if (contourDetectionCameraView != null)
        {
            // The current camera is removed first, then the given manager is added to the same
            // view. When there is no camera view, the switch is skipped.
            contourDetectionCameraView.removeCamera();
            contourDetectionCameraView.addCamera(cameraManager);
        }
    }

    @Override
    public void requestPhotoTaking()
    {
        ContourDetectionCameraView contourDetectionCameraView = getCameraView();
        if (contourDetectionCameraView != null)
        {
            contourDetectionCameraView.takePicture();
        }
    }

    @Override
    public void showPicture(Picture picture)
    {
        // Camera pictures are reported with offset 1, matching getPreviewPositionOffset.
        mPresenter.onPictureTaken(picture, 1);
    }

    @Override
    public void retakePhoto(int positionInList)
    {
        // The presenter drops the picture first. The list then scrolls back to the camera cell and
        // the page change is replayed with the last adapter position and offset 0; for example,
        // with 3 items left, position 2 is reported.
        mPresenter.removePicture(positionInList);
        showCamera();
        onPageMoved(mRecyclerViewAdapter.getItemCount() - 1, 0f);
    }

    @Override
    public void showCamera()
    {
        // Position 0 holds the camera cell inserted by addCameraToList.
        mCaptureRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void showCameraSwitch()
    {
        // The switch button joins the capture views so it fades with them during paging. Each call
        // sets the click listener again and appends the button to the list.
        mSwitchCameraButton = findViewById(R.id.proof_capture_switch_camera);
        mSwitchCameraButton.setOnClickListener(view -> mPresenter.switchCamera());
        mCameraCaptureViews.add(mSwitchCameraButton);
        mSwitchCameraButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCameraToolbar(CameraToolbarData cameraToolbarData)
    {
        mCameraToolbarView.getCameraCaptureButton().setVisibility(cameraToolbarData.isShowTakePictureButton() ? View.VISIBLE : View.GONE);
        // throttleFirst lets the first tap through and drops further taps for 2 seconds. For
        // example, taps at 0 s, 1 s and 2.5 s fire the listener only at 0 s and 2.5 s.
        RxView.clicks(mCameraToolbarView.getCameraCaptureButton()).throttleFirst(2L, TimeUnit.SECONDS).subscribe(o -> cameraToolbarData.getTakePictureListener().onClick(mCameraToolbarView.getCameraCaptureButton()));
        mCameraToolbarView.getAddPictureImageButton().setVisibility(cameraToolbarData.isShowAddPictureButton() ? View.VISIBLE : View.GONE);
        mCameraToolbarView.getAddPictureImageButton().setOnClickListener(cameraToolbarData.getAddPictureListener());
        // The tint arrives as a color resource id and is resolved to a color int before being
        // applied.
        mCameraToolbarView.getAddPictureImageButton().setColor(androidx.core.content.ContextCompat.getColor(this, cameraToolbarData.getAddPictureColorTint()));

        // Once removed from both preview lists, the add-picture button is no longer among the
        // views those lists drive.
        if (cameraToolbarData.isRemoveAddPictureButton())
        {
            this.mLastPreviewViews.remove(mCameraToolbarView.getAddPictureImageButton());
            this.mOtherPreviewsViews.remove(mCameraToolbarView.getAddPictureImageButton());
        }
    }

    @Override
    public void hideOverlay() {
        // Same removal as in auto mode, limited to the overlay, so paging cannot make it visible
        // again.
        this.mCameraCaptureViews.removeAll(Collections.singletonList(this.mOverlayView));
        this.mOverlayView.setVisibility(View.GONE);
    }
    //endregion

    //region Listeners
    @Override
    public void onPageMoved(Integer position, Float offset)
    {
        // The base class handles the page move first. The presenter then gets the same position
        // and offset plus the current item count.
        super.onPageMoved(position, offset);
        mPresenter.onPageMoved(position, offset,  mRecyclerViewAdapter.getItemCount());
    }
    //endregion

    // Pins the overlay between the top of the screen layout and the top of the toolbar
    private void addOverlayViewOnToolbarTop(View overlayView) {
        ConstraintLayout proofCaptureLayout = findViewById(R.id.proof_capture);
        // Width and height of 0 mean match-constraints in ConstraintLayout, so the four
        // connections below set the overlay's size. Child index 1 places it just above the first
        // child in drawing order.
        overlayView.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        proofCaptureLayout.addView(overlayView, 1);
        androidx.constraintlayout.widget.ConstraintSet constraints = new androidx.constraintlayout.widget.ConstraintSet();
        constraints.clone(proofCaptureLayout);
        // Side constants follow ConstraintSet, where 1 is left, 2 is right, 3 is top and 4 is
        // bottom. Left, top and right therefore attach to the parent, and the bottom attaches to
        // the toolbar's top.
        constraints.connect(overlayView.getId(), 2, R.id.proof_capture, 2, 0);
        constraints.connect(overlayView.getId(), 4, R.id.proof_capture_toolbar, 3, 0);
        constraints.connect(overlayView.getId(), 3, R.id.proof_capture, 3, 0);
        constraints.connect(overlayView.getId(), 1, R.id.proof_capture, 1, 0);
        constraints.applyTo(proofCaptureLayout);

        // applyTo has already written the constraints into the children's layout params, so no
        // stored constraint set is kept on the layout.
        proofCaptureLayout.setConstraintSet(null);
    }
}
