/*
 * Drives the barcode verification screen by checking camera hardware and permission when the view
 * is created and resumed, then turning each scan result into one of three outcomes on the view. A
 * successful scan is logged, the fail counter is reset, and offers whose limit is reached are
 * dropped. The remaining offers are packed into VerifyScanData.OffersData for display, and if none
 * remain the first offer's title is shown as already used. An error result is logged with the
 * current fail count, the view shows that no offer is eligible, and the counter then grows. Result
 * states other than SUCCESS and ERROR are ignored.
 */
package com.velnemex.sdk.features.scanner.presenter;

import android.Manifest;
import android.content.Context;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.scan.OfferScanResult;
import com.velnemex.sdk.core.model.scan.ScanResultState;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.features.BasePresenter;
import com.velnemex.sdk.features.scanner.model.VerifyScanData;
import com.velnemex.sdk.features.scanner.presenter.iview.IVerifyScanView;
import com.velnemex.sdk.helpers.CameraHelper;
import com.velnemex.sdk.helpers.TrackingHelper;

import java.util.ArrayList;

public class VerifyScanPresenter extends BasePresenter<IVerifyScanView>
{
    public static final String TAG = "VerifyScanPresenter";
    /**
     * Counts error scans since the last successful one and travels with each logged scan event;
     * the first failure is logged with 0.
     */
    public int mScanFailCount = 0;

    public VerifyScanPresenter(IVerifyScanView view)
    {
        super(view);
    }

    public void onCancelClicked()
    {
        mView.goToBack();
    }

    public void onProductScanned(OfferScanResult offerScanResult)
    {
        if(offerScanResult.getScanResultState() == ScanResultState.SUCCESS)
        {
            ((VelnemexSdk) VelnemexSdk.getInstance()).onLogEvent(ShmAnalyticEvent.VERIFY_SCAN_SUCCESS, TrackingHelper.newBarcodeParameters(offerScanResult.getBarcode(), mScanFailCount));

            // Reset only after the success event is logged, so that event still carries the number
            // of failures before it, e.g. 2 after two errors.
            mScanFailCount = 0;
            ArrayList<ShmOffer> filteredOffers = new ArrayList<>();

            // Keep only offers whose limit is not reached
            for (ShmOffer offer : offerScanResult.getOffers())
            {
                if (!offer.isLimitReached())
                {
                    filteredOffers.add(offer);
                }
            }

            // Empty when no offer passed the limit check; the title of the first offer in the
            // unfiltered result is then shown.
            if (filteredOffers.isEmpty())
            {
                mView.showOfferAlreadyUsed(offerScanResult.getOffers().get(0).getTitle());
            }
            else
            {
                Context context = SharedApplication.getInstance().getApplicationContext();

                VerifyScanData.OffersData offersData = new VerifyScanData.OffersData();

                // One remaining offer gets the single-offer image and label; two or more get the
                // multiple-offer image and a label formatted with the count, e.g. 3.
                if (filteredOffers.size() == 1)
                {
                    offersData.setTitleImageResId(R.drawable.img_verify_success);
                    offersData.setTitle(context.getString(R.string.shm_verify_scan_success_single_offer_label));
                }
                else
                {
                    offersData.setTitleImageResId(R.drawable.img_verify_multiple_success);
                    offersData.setTitle(context.getString(R.string.shm_verify_scan_success_multiple_offer_label, filteredOffers.size()));
                }
                // Capacity matches the filtered count; the loop below fills it in the same order
                // as the scan result's offers.
                offersData.setOfferItemsData(new ArrayList<>(filteredOffers.size()));

                for (ShmOffer offer : filteredOffers)
                {
                    VerifyScanData.OfferItemData offerItemData = new VerifyScanData.OfferItemData();
                    offerItemData.setOfferIdentifier(offer.getIdentifier());
                    offerItemData.setTitle(offer.getTitle());
                    offerItemData.setSubtitle(offer.getRebateSummary());
                    offerItemData.setImageUrl(offer.getImageUrl());

                    offersData.getOfferItemsData().add(offerItemData);
                }

                mView.showOffers(offersData);
            }
        }
        else if(offerScanResult.getScanResultState() == ScanResultState.ERROR)
        {
            ((VelnemexSdk) VelnemexSdk.getInstance()).onLogEvent(ShmAnalyticEvent.VERIFY_SCAN_FAIL, TrackingHelper.newBarcodeParameters(offerScanResult.getBarcode(), mScanFailCount));
            mView.showNoOffersEligible(offerScanResult.getBarcode());
            // Incremented after logging and showing the error, so the next logged event sees the
            // new count.
            mScanFailCount++;
        }
    }

    /**
     * Only the camera permission is handled: granted sets up the scanner as onViewCreated does,
     * denied leaves the screen, and other permissions are ignored.
     */
    public void onRequestPermissionsResult(String permission, boolean isGranted)
    {
        if(permission.equals(Manifest.permission.CAMERA))
        {
            if(isGranted)
            {
                mView.initScanner();
                mView.showInitialState();
            }
            else
            {
                mView.goToBack();
            }
        }
    }

    @Override
    public void onViewCreated()
    {
        super.onViewCreated();

        // Without hardware or permission nothing happens here; onViewResumed then leaves the
        // screen or asks for the permission, and onRequestPermissionsResult starts the scanner
        // once it is granted.
        if(CameraHelper.checkCameraHardware())
        {
            if(CameraHelper.checkCameraPermission())
            {
                mView.initScanner();
                mView.showInitialState();
            }
        }
    }

    @Override
    public void onViewResumed()
    {
        super.onViewResumed();

        // Runs on every resume, so a permission revoked while paused is requested again.
        if(!CameraHelper.checkCameraHardware())
        {
            mView.goToBack();
        }
        else
        {
            if(!CameraHelper.checkCameraPermission())
            {
                mView.requestCameraPermission();
            }
        }
    }
}
