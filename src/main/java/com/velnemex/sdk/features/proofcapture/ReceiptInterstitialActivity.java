/*
 * Asks whether the receipt comes from the camera, the gallery or is skipped, and routes the user
 * from there. Each choice button is wired through a click stream cut to its first event, so its
 * action runs at most once. The cancel cross and back press abandon the process instead. Camera
 * and gallery open a capture activity that answers this screen's caller directly, while skipping
 * returns an empty picture list from here. The presenter is created first but notified only after
 * every listener is attached, and showSkipReceipt toggles the skip option.
 */
package com.velnemex.sdk.features.proofcapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.model.sharedentities.ShmProcessType;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProofCaptureConfiguration;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.extensions.ViewExtensionKt;
import com.velnemex.sdk.features.BaseActivity;
import com.velnemex.sdk.features.proofcapture.presenter.IReceiptInterstitialView;
import com.velnemex.sdk.features.proofcapture.presenter.ReceiptInterstitialPresenter;
import com.velnemex.sdk.helpers.TrackingHelper;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class ReceiptInterstitialActivity extends BaseActivity implements IReceiptInterstitialView {

    public ReceiptInterstitialPresenter mPresenter;
    public ShmProofCaptureConfiguration mProofCaptureConfiguration;

    public static Intent newIntent(Activity packageContext, ShmProcessType processType, ShmProofCaptureConfiguration proofCaptureConfiguration) {
        Intent intent = new Intent(packageContext, ReceiptInterstitialActivity.class);
        intent.putExtra("PROCESS_TYPE_KEY", processType);
        // Unlike the other interstitial, the configuration is put even when null.
        intent.putExtra("PROOF_CAPTURE_CONFIGURATION_KEY", proofCaptureConfiguration);
        return intent;
    }

    @Override
    public void onCreateSafe(@Nullable Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.activity_interstitial_receipt);
        mPresenter = new ReceiptInterstitialPresenter(this);
        mProofCaptureConfiguration = getIntent().getParcelableExtra("PROOF_CAPTURE_CONFIGURATION_KEY");

        Disposable disposable = ViewExtensionKt.setOnClickListenerWithThrottle(findViewById(R.id.interstitial_cancel_cross_image_view), view -> onCancel());
        mCompositeDisposable.add(disposable);

        // take(1) ends the stream after the first click and ignoreElements turns that end into a
        // completion, so onCameraReceipt runs once on completion; errors are only printed.
        Observable<?> cameraReceiptButton = RxView.clicks(findViewById(R.id.interstitial_with_camera_receipt_button)).take(1);
        Disposable cameraDisposable = cameraReceiptButton.ignoreElements().subscribe(this::onCameraReceipt, Throwable::printStackTrace);

        Observable<?> galleryReceiptButton = RxView.clicks(findViewById(R.id.interstitial_with_gallery_receipt_button)).take(1);
        Disposable galleryDisposable = galleryReceiptButton.ignoreElements().subscribe(this::onGalleryReceipt, Throwable::printStackTrace);

        Observable<?> withoutReceiptButton = RxView.clicks(findViewById(R.id.interstitial_without_receipt_button)).take(1);
        Disposable withoutReceiptDisposable = withoutReceiptButton.ignoreElements().subscribe(this::onWithoutReceipt, Throwable::printStackTrace);

        mCompositeDisposable.addAll(disposable, cameraDisposable, galleryDisposable, withoutReceiptDisposable);

        // Called last so the presenter sees a view whose listeners are already attached.
        mPresenter.onViewCreated();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onViewDestroyed();
        }
        super.onDestroy();
    }


    @Override
    public ShmAnalyticPage getPageName() {
        return ShmAnalyticPage.PROOF_CAPTURE_INTERSTITIAL;
    }

    @Override
    public Map<String, String> getPageParameters() {
        // Dereferences the configuration that onCreateSafe read from the intent.
        return TrackingHelper.newPurposeParameters(mProofCaptureConfiguration.getPurpose());
    }

    @Override
    public void onBackPressed() {
        // No super call: back abandons the process like the cancel cross instead of just closing
        // this screen.
        onCancel();
    }

    @Override
    public void showSkipReceipt(boolean isSkipAvailable) {
        Group groupWithoutReceiptButton = findViewById(R.id.interstitial_without_group);
        // Toggling the constraint Group shows or hides every view it references together.
        if (isSkipAvailable) {
            groupWithoutReceiptButton.setVisibility(View.VISIBLE);
        } else {
            groupWithoutReceiptButton.setVisibility(View.GONE);
        }
    }

    public void onCancel() {
        abandonProcess();
    }

    private void onCameraReceipt() {
        Intent intent = CameraProofCaptureActivity.newIntent(this, mProcessType, mProofCaptureConfiguration);
        // With the result forwarded and this screen finished, the capture activity answers this
        // screen's caller directly.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    private void onGalleryReceipt() {
        Intent intent = GalleryProofCaptureActivity.newIntent(this, mProcessType, mProofCaptureConfiguration);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    private void onWithoutReceipt() {
        Intent returnIntent = getIntent();
        // Reuses the launching intent and adds an empty list under stepPictureIds, returning
        // success with no pictures.
        returnIntent.putExtra("stepPictureIds", new ArrayList<String>());
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
