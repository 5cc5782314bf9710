/*
 * Runs the product verification scan screen as the view side of VerifyScanPresenter. onCreateSafe
 * binds the views, sets up the offers list and the buttons, then creates the presenter and reports
 * the view as created. Lifecycle events, permission results, scans and cancel taps go to the
 * presenter, which answers through the IVerifyScanView methods here: request the camera, start the
 * scanner, or switch among an initial, no-offers, offer-already-used and offers state. The screen
 * ends with a help result, a chosen offer, or goToBack.
 */
package com.velnemex.sdk.features.scanner.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.model.permission.PermissionConfiguration;
import com.velnemex.sdk.core.model.permission.PermissionConfigurationType;
import com.velnemex.sdk.core.model.sharedentities.ShmActivityResult;
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.features.BaseActivity;
import com.velnemex.sdk.features.commons.views.VelnemexButton;
import com.velnemex.sdk.features.permissions.PermissionActivity;
import com.velnemex.sdk.features.scanner.adapter.VerifyScanResultsAdapter;
import com.velnemex.sdk.features.scanner.listener.OfferClickListener;
import com.velnemex.sdk.features.scanner.model.VerifyScanData;
import com.velnemex.sdk.features.scanner.presenter.VerifyScanPresenter;
import com.velnemex.sdk.features.scanner.presenter.iview.IVerifyScanView;
import com.velnemex.sdk.features.scanner.view.VerifyScannerView;

import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VerifyScanActivity extends BaseActivity implements IVerifyScanView, OfferClickListener {

    public VerifyScanPresenter mPresenter;

    public VerifyScannerView mVerifyScannerView;
    public ImageView mScanResultImage;
    public TextView mScanResultText;
    public TextView mHelpButton;
    public VelnemexButton mCancelButton;
    public RecyclerView mOffersRecyclerView;
    public VerifyScanResultsAdapter mScanResultsAdapter;
    public View mUpperBorderView;
    public ImageView mInstructionsImageView;
    public TextView mInstructionsTextView;
    public Disposable mScanDisposable;

    /**
     * Builds a plain intent with no extras. Outcomes come back through setResult in the help
     * listener and in onOfferClick.
     */
    public static Intent newIntent(Activity from) {
        return new Intent(from, VerifyScanActivity.class);
    }

    @Override
    public void onCreateSafe(@Nullable Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);

        setContentView(R.layout.activity_verify_scan);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mVerifyScannerView = findViewById(R.id.verify_scan_scanner_view);
        // The scanner view observes this activity's lifecycle, so it receives the lifecycle events
        // directly.
        getLifecycle().addObserver(mVerifyScannerView);
        mVerifyScannerView.setEnabled(true);

        mScanResultImage = findViewById(R.id.verify_scan_state_image_view);
        mScanResultText = findViewById(R.id.verify_scan_information_text_view);
        mOffersRecyclerView = findViewById(R.id.verify_scan_offers_layout);
        mUpperBorderView = findViewById(R.id.verify_scan_upper_border_view);
        mInstructionsImageView = findViewById(R.id.verify_scan_barcode_instructions_image_view);
        mInstructionsTextView = findViewById(R.id.verify_scan_barcode_instructions_text_view);
        mHelpButton = findViewById(R.id.verify_scan_see_help_button);
        mCancelButton = findViewById(R.id.verify_scan_cancel_button);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setAutoMeasureEnabled(true);

        mScanResultsAdapter = new VerifyScanResultsAdapter(this);

        mOffersRecyclerView.setLayoutManager(layoutManager);
        mOffersRecyclerView.setAdapter(mScanResultsAdapter);
        // Rows are separated with a vertical-list divider that uses the SDK's own drawable.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mOffersRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.shm_recycler_view_divider);
        dividerItemDecoration.setDrawable(dividerDrawable);
        mOffersRecyclerView.addItemDecoration(dividerItemDecoration);

        // Help finishes the screen at once with RESULT_HELP and no data intent, without telling
        // the presenter.
        mHelpButton.setOnClickListener(v -> {
            setResult(ShmActivityResult.RESULT_HELP);
            finish();
        });
        mCancelButton.setText(getString(R.string.shm_verify_scan_close_button));
        mCancelButton.setOnClickListener(v -> mPresenter.onCancelClicked());

        // The presenter is created only after every view and listener is set, so any view method
        // it calls from onViewCreated finds the fields bound.
        mPresenter = new VerifyScanPresenter(this);
        mPresenter.onViewCreated();
    }

    @Override
    public void onDestroy() {
        // mPresenter is assigned only at the end of onCreateSafe, so it is checked here. It is
        // told before the superclass teardown runs.
        if (mPresenter != null) {
            mPresenter.onViewDestroyed();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause use mPresenter without a null check, so they rely on onCreateSafe
        // having completed.
        mPresenter.onViewResumed();
    }

    @Override
    public void onPause() {
        mPresenter.onViewPaused();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request code is handled. Any result code other than
        // PERMISSION_GRANTED_RESULT counts as denied.
        if (requestCode == PermissionConfigurationType.CAMERA.getRequestCode()) {
            boolean isCameraGranted = resultCode == PermissionActivity.PERMISSION_GRANTED_RESULT;
            mPresenter.onRequestPermissionsResult(Manifest.permission.CAMERA, isCameraGranted);
        }
    }

    @Override
    public void goToBack() {
        finish();
    }

    @Override
    public void requestCameraPermission() {
        PermissionConfiguration cameraPermissionConfiguration = new PermissionConfiguration(PermissionConfigurationType.CAMERA);
        // The request code comes from this configuration, while onActivityResult compares against
        // PermissionConfigurationType.CAMERA's code. The two must match for the result to reach
        // the presenter.
        startActivityForResult(PermissionActivity.newIntent(this, cameraPermissionConfiguration), cameraPermissionConfiguration.getRequestCode());
    }

    @Override
    public void initScanner() {
        // Both settings are applied before start() builds the stream.
        mVerifyScannerView.tolerantMode();
        mVerifyScannerView.setMultiSubmit(false);
        // Scanning is subscribed on the io scheduler and delivered on the main thread, so
        // onProductScanned and the view updates it triggers run on the UI thread. Errors are only
        // printed, and completion does nothing.
        mScanDisposable = mVerifyScannerView.start()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> mPresenter.onProductScanned(result),
                        Throwable::printStackTrace,
                        () -> {
                        });

        // Kept in the inherited composite so it can be disposed with the activity's other
        // subscriptions.
        mCompositeDisposable.add(mScanDisposable);
    }

    @Override
    public void showInitialState() {
        // Each of the four state methods sets the visibility of the same seven views, so the
        // screen shows only the latest state. This state clears the list, shows just the barcode
        // instructions, and unlike the others leaves the scanner's enabled flag untouched.
        mScanResultsAdapter.clear();

        mOffersRecyclerView.setVisibility(View.GONE);
        mUpperBorderView.setVisibility(View.GONE);
        mScanResultImage.setVisibility(View.GONE);
        mScanResultText.setVisibility(View.GONE);
        mHelpButton.setVisibility(View.GONE);

        mInstructionsImageView.setVisibility(View.VISIBLE);
        mInstructionsTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoOffersEligible(String productName) {
        mScanResultImage.setImageResource(R.drawable.img_verify_error);
        // The product name fills the placeholder in the failure string. The help button gets its
        // FAQ text only here, since every other state hides it.
        String text = getString(R.string.shm_verify_scan_fail_label, productName);
        mScanResultText.setText(text);
        mHelpButton.setText(R.string.shm_verify_scan_fail_faq_button);

        mScanResultsAdapter.clear();

        mScanResultImage.setVisibility(View.VISIBLE);
        mScanResultText.setVisibility(View.VISIBLE);
        mHelpButton.setVisibility(View.VISIBLE);

        mOffersRecyclerView.setVisibility(View.GONE);
        mUpperBorderView.setVisibility(View.GONE);
        mInstructionsImageView.setVisibility(View.GONE);
        mInstructionsTextView.setVisibility(View.GONE);

        mVerifyScannerView.setEnabled(true);
    }

    @Override
    public void showOfferAlreadyUsed(String productName) {
        mScanResultImage.setImageResource(R.drawable.img_verify_error);
        // Same layout as the no-offers state, but with a different message and with help hidden.
        String text = getString(R.string.shm_submission_scan_error_max_items_reached, productName);
        mScanResultText.setText(text);

        mScanResultsAdapter.clear();

        mScanResultImage.setVisibility(View.VISIBLE);
        mScanResultText.setVisibility(View.VISIBLE);
        mHelpButton.setVisibility(View.GONE);

        mOffersRecyclerView.setVisibility(View.GONE);
        mUpperBorderView.setVisibility(View.GONE);
        mInstructionsImageView.setVisibility(View.GONE);
        mInstructionsTextView.setVisibility(View.GONE);

        mVerifyScannerView.setEnabled(true);
    }

    @Override
    public void onOfferClick(ShmIdentifier shmIdentifier) {
        Intent returnIntent = new Intent();

        // The offer is returned as one of two extras by identifier kind: an Id under offer_id, a
        // Reference under offer_ref. Any other ShmIdentifier still finishes with RESULT_OFFER, but
        // the intent carries neither extra.
        if(shmIdentifier instanceof ShmIdentifier.Id) {
            returnIntent.putExtra("offer_id", ((ShmIdentifier.Id) shmIdentifier).getId());
        } else if (shmIdentifier instanceof ShmIdentifier.Reference){
            returnIntent.putExtra("offer_ref", ((ShmIdentifier.Reference) shmIdentifier).getRef());
        }

        setResult(ShmActivityResult.RESULT_OFFER, returnIntent);
        finish();
    }

    @Override
    public void showOffers(VerifyScanData.OffersData data) {
        mScanResultImage.setImageResource(data.getTitleImageResId());
        mScanResultText.setText(data.getTitle());

        // The adapter's contents are replaced by the offer items, and the title image and text
        // come from the same data object.
        mScanResultsAdapter.updateList(data.getOfferItemsData());

        mOffersRecyclerView.setVisibility(View.VISIBLE);
        mUpperBorderView.setVisibility(View.VISIBLE);

        mScanResultImage.setVisibility(View.VISIBLE);
        mScanResultText.setVisibility(View.VISIBLE);
        mInstructionsImageView.setVisibility(View.GONE);
        mInstructionsTextView.setVisibility(View.GONE);
        mHelpButton.setVisibility(View.GONE);

        mVerifyScannerView.setEnabled(true);

    }

    @Override
    public ShmAnalyticPage getPageName() {
        return ShmAnalyticPage.PRODUCT_VERIFY_SCAN;
    }

    @Override
    public Map<String, String> getPageParameters() {
        // Reports no page parameters by returning null rather than an empty map.
        return null;
    }
}
