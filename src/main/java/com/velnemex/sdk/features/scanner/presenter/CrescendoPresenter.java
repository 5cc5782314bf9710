/*
 * Drives the crescendo step, in which barcodes for one offer are counted until a minimum unlocks
 * submission and an optional maximum caps the count. initOffer must run first: it stores the
 * caller's SingleEmitter, alert listener and FragmentManager, and it seeds the count with the
 * first barcode. Each later scan is checked against the offer through ProductSelectionManager. The
 * flow ends when the emitter gets the barcode list on submit, or fails with
 * ShmUserCancelledException on cancel.
 */
package com.velnemex.sdk.features.scanner.presenter;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.managers.ProductSelectionManager;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.sharedentities.ShmUserCancelledException;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionConfiguration;
import com.velnemex.sdk.features.BasePresenter;
import com.velnemex.sdk.features.commons.views.CommonAlert;
import com.velnemex.sdk.features.scanner.model.BarcodeFormat;
import com.velnemex.sdk.features.scanner.presenter.iview.ICrescendoView;
import com.velnemex.sdk.features.scanner.view.CrescendoView;
import com.velnemex.sdk.helpers.ShmOfferRefundStepHelper;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class CrescendoPresenter extends BasePresenter<ICrescendoView>
{
    public ProductSelectionManager       productSelectionManager = new ProductSelectionManager();
    public ICrescendoView.CrescendoItemData mCrescendoItemData;
    public CrescendoView.AlertListener      mAlertListener;
    /**
     * Counted barcodes in scan order. This same list instance is handed to the emitter on submit,
     * and only initOffer clears it.
     */
    public List<String>                     mBarcodeList;
    public FragmentManager                                mFragmentManager;
    /**
     * Receives the outcome of the crescendo: onSuccess from submit, or onError from cancel.
     */
    public SingleEmitter<? super List<String>>     mBarcodeListEmitter;

    public CrescendoPresenter(ICrescendoView aView)
    {
        super(aView);
        mBarcodeList = new ArrayList<>();
    }

    /**
     * Returns 0 when initOffer has not run or the count is unset, so a null Integer is never
     * unboxed here.
     */
    public int getNbScanned()
    {
        if(mCrescendoItemData != null && mCrescendoItemData.getNbScanned() != null)
        {
            return mCrescendoItemData.getNbScanned();
        }

        return 0;
    }

    public void initOffer(ShmOffer offer,
                          String aBarcode,
                          SingleEmitter<? super List<String>> aBarcodeListEmitter,
                          CrescendoView.AlertListener aAlertListener,
                          FragmentManager aFragmentManager)
    {
        mBarcodeListEmitter = aBarcodeListEmitter;
        mAlertListener = aAlertListener;
        mFragmentManager = aFragmentManager;
        ShmProductSelectionConfiguration productSelectionConfiguration = offer.getSubmissionSettings()
                .getProductSelectionConfiguration();
        int minScan = productSelectionConfiguration.getItemMin();
        // A continuity offer has no upper bound, so maxScan stays null; otherwise itemMax caps the
        // count.
        Integer maxScan = productSelectionConfiguration.isContinuity() ? null : productSelectionConfiguration.getItemMax();
        mCrescendoItemData = new ICrescendoView.CrescendoItemData();
        mCrescendoItemData.setOfferId(offer.getIdentifier());
        mCrescendoItemData.setTitle(offer.getTitle());
        mCrescendoItemData.setSubtitle(offer.getRebateSummary());
        mCrescendoItemData.setImageUrl(offer.getImageUrl());
        mCrescendoItemData.setMaxScan(maxScan);
        mCrescendoItemData.setMinScan(minScan);
        // The barcode passed in is already the first valid scan, so counting starts at 1 rather
        // than 0.
        mCrescendoItemData.setNbScanned(1);
        mCrescendoItemData.setSteps(ShmOfferRefundStepHelper.createDisplayableRefundSteps(productSelectionConfiguration.getOfferRefundSteps()));
        mBarcodeList.clear();
        mBarcodeList.add(aBarcode);
        mView.initView(mCrescendoItemData);

        // With a minimum of one, the first barcode already meets it; later scans enable the button
        // only when the count lands exactly on minScan.
        if(minScan == 1)
        {
            mView.updateSubmitButtonState(true);
        }

        mView.addBarcode(aBarcode, mCrescendoItemData.getNbScanned());
    }

    /**
     * Resolves on the main thread with true once the count sits at maxScan. Example with min 2 and
     * max 3: count 1 becomes 2, which enables submit and returns false; the next scan makes it 3
     * and returns true; a further scan computes min(4, 3) = 3, so that barcode is dropped and true
     * is returned again.
     */
    public Single<Boolean> onBarcodeScanned(String aBarcode, BarcodeFormat aBarcodeFormat)
    {
        return productSelectionManager.getOffersForBarcode(aBarcode, aBarcodeFormat, false)
                .toList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(shmOffers -> {
                    // A barcode counts only if one of the offers it maps to has the identifier of
                    // the offer being scanned.
                    for(ShmOffer aOffer : shmOffers)
                    {
                        if(aOffer.getIdentifier().equals(this.mCrescendoItemData.getOfferId()))
                        {
                            return true;
                        }
                    }

                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(isValidOffer -> {
                    // A barcode for another offer changes nothing, but the method still reports
                    // whether the maximum was already reached.
                    if(isValidOffer)
                    {
                        int previousNbScanned = this.mCrescendoItemData.getNbScanned();

                        if(this.mCrescendoItemData.getMaxScan() != null)
                        {
                            this.mCrescendoItemData.setNbScanned(Math.min(this.mCrescendoItemData.getNbScanned() + 1, this.mCrescendoItemData.getMaxScan()));
                        }
                        else
                        {
                            this.mCrescendoItemData.setNbScanned(this.mCrescendoItemData.getNbScanned() + 1);
                        }

                        // An unchanged count means the cap was hit, so the barcode is neither
                        // stored nor shown.
                        if(this.mCrescendoItemData.getNbScanned() != previousNbScanned)
                        {
                            mBarcodeList.add(aBarcode);
                            this.mView.addBarcode(aBarcode, mCrescendoItemData.getNbScanned());
                        }

                        if(this.mCrescendoItemData.getNbScanned().equals(this.mCrescendoItemData.getMinScan()))
                        {
                            mView.updateSubmitButtonState(true);
                        }
                    }

                    // Integer.equals against a null max is false, so continuity offers never
                    // report completion.
                    return this.mCrescendoItemData.getNbScanned().equals(this.mCrescendoItemData.getMaxScan());
                });
    }

    /**
     * View and presenter state are reset before the caller's Single fails with the cancellation.
     */
    public void onCancelButtonClicked()
    {
        mView.resetView();
        resetPresenter();
        mBarcodeListEmitter.onError(new ShmUserCancelledException());
    }

    public void onSubmitButtonClicked()
    {
        // A single scanned product must be confirmed through an alert; larger counts submit at
        // once.
        if(getNbScanned() == 1)
        {

            // Deferred and subscribed on the main thread, so the alert is built and shown on the
            // UI thread only when subscribed.
            Single.defer(
                    () -> {
                        mAlertListener.onAlertDisplayed();
                        return CommonAlert.newInstance(null,
                                R.string.shm_submission_scan_crescendo_one_product_warning_title_label,
                                null,
                                R.string.shm_submission_scan_crescendo_one_product_warning_submit_button,
                                R.string.shm_submission_scan_crescendo_one_product_warning_cancel_button).showAlertForResult(mFragmentManager);
                    })
                  .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            isUserGoToSubmission -> {
                                // Must run before resetPresenter, which nulls mAlertListener.
                                mAlertListener.onAlertHidden();

                                // Declining leaves the crescendo open, with its count and emitter
                                // untouched.
                                if(isUserGoToSubmission)
                                {
                                    mView.resetView();
                                    resetPresenter();
                                    mBarcodeListEmitter.onSuccess(mBarcodeList);
                                }
                            },
                            aException -> {
                                mAlertListener.onAlertHidden();
                                aException.printStackTrace();
                            });
        }
        else
        {
            mView.resetView();
            resetPresenter();
            mBarcodeListEmitter.onSuccess(mBarcodeList);
        }
    }

    /**
     * Swaps in empty item data and drops the alert listener; the barcode list, emitter and
     * FragmentManager are kept.
     */
    public void resetPresenter()
    {
        mCrescendoItemData = new ICrescendoView.CrescendoItemData();
        mAlertListener = null;
    }
}
