/*
 * Coordinates the barcode scanning screen. It tracks the offers already scanned, the UI phase
 * (interstitial, normal or crescendo) and whether the scanner accepts input, and each change
 * reaches the view through showState. Multi-submit mode is fixed once, in the constructor, from
 * the session's group keys; in single mode a finished coupon goes straight to submission. Camera
 * checks run on view creation and on resume, and permission answers come back through
 * onRequestPermissionsResult. It also loads and caches surveys behind a retry prompt, merges
 * additional-step results into coupon builders, checks per-offer scan limits and logs scan
 * analytics.
 */
package com.velnemex.sdk.features.scanner.presenter;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.errors.exceptions.ShmFunctionalException;
import com.velnemex.sdk.core.managers.ApplicationManager;
import com.velnemex.sdk.core.managers.ProofCaptureManager;
import com.velnemex.sdk.core.model.scan.CouponBuilder;
import com.velnemex.sdk.core.model.scan.MultiScanUiState;
import com.velnemex.sdk.core.model.scan.OfferScanResult;
import com.velnemex.sdk.core.model.scan.ScanResult;
import com.velnemex.sdk.core.model.scan.ScanResultState;
import com.velnemex.sdk.core.model.scan.ScannerState;
import com.velnemex.sdk.core.model.scan.State;
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.sharedentities.ShmProcessType;
import com.velnemex.sdk.core.model.sharedentities.ShmUserCancelledException;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmAdditionalStep;
import com.velnemex.sdk.core.model.submission.AdditionalStepResult;
import com.velnemex.sdk.core.model.submission.Coupon;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.features.BasePresenter;
import com.velnemex.sdk.features.scanner.listener.ISubmissionOfferListListener;
import com.velnemex.sdk.features.scanner.presenter.iview.IMultiScanView;
import com.velnemex.sdk.features.survey.model.Survey;
import com.velnemex.sdk.helpers.CameraHelper;
import com.velnemex.sdk.helpers.ErrorHelper;
import com.velnemex.sdk.helpers.TrackingHelper;

import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Single;

public class MultiScanPresenter extends BasePresenter<IMultiScanView> implements ISubmissionOfferListListener
{
    public static final String TAG = "MultiScanPresenter";

    /**
     * Failed scans since the last success, reported with each scan analytics event.
     */
    public int                   mScanFailCount = 0;
    public boolean               isMultiSubmitMode;

    /**
     * Offers already turned into coupons in multi-submit mode; the list starts empty.
     */
    public IMultiScanView.Data mData;
    public State               mState;

    public MultiScanPresenter(IMultiScanView mView)
    {
        super(mView);
        mData = new IMultiScanView.Data();
        mData.setScannedOffers(new ArrayList<>());
        mState = new State(MultiScanUiState.INTERSTITIAL, ScannerState.ENABLED);
        // Read once here and never re-read by this class.
        isMultiSubmitMode = VelnemexSdk.getInstance().getSession().containGroupKey("initial");
    }

    /**
     * Shows the loading state on the main thread, fetches the survey on an io thread, and hides
     * loading on success, error or disposal. A fetched survey is then cached in the session. A
     * retry re-enters this method, so the loading state and retry alert can repeat any number of
     * times; a refusal fails with ShmUserCancelledException.
     */
    private Maybe<Survey> retrieveSurvey(int surveyId)
    {
        Single<Survey> surveySingle = Single.defer(() -> {
                                        mView.showLoadingState();
                                        return ApplicationManager.getInstance()
                                                        .getSurveyManager()
                                                        .getSurvey(surveyId)
                                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
                                    }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
        io.reactivex.functions.Action hideLoadingAction = () -> mView.hideLoadingState();
        Single<Survey> cachedSurveySingle = surveySingle.doFinally(hideLoadingAction)
                .observeOn(io.reactivex.schedulers.Schedulers.io()).doOnSuccess(survey -> {
                    VelnemexSdk.getInstance().getSession().addSurveyToCache(surveyId, survey);
                });

        Maybe surveyMaybe = cachedSurveySingle.toMaybe();

        // A missing survey completes empty; other errors ask the user whether to retry
        Function<Throwable, MaybeSource> resumeFunction = error -> {
            if(error instanceof ShmFunctionalException && (((ShmFunctionalException)error).getStatusCode() == 404))
            {
                return Maybe.empty();
            }
            else
            {
                Single<Boolean> retrySingle = mView
                        .showRetryAlert(ErrorHelper.getHumanMessage(error))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(io.reactivex.schedulers.Schedulers.io());

                Maybe retryMaybe = retrySingle.toMaybe();

                Function<Boolean, MaybeSource> retryFunction = retry -> {
                    if(retry)
                    {
                        return retrieveSurvey(surveyId);
                    }
                    else
                    {
                        return Maybe.error(new ShmUserCancelledException());
                    }
                };
                return retryMaybe.flatMap(retryFunction);
            }
        };
        return surveyMaybe.onErrorResumeNext(resumeFunction);
    }

    /**
     * Folds step results into the builder. Picture ids from every Proof result are concatenated in
     * order, so [1, 2] and [3] give [1, 2, 3], while each Survey result overwrites the previous
     * one and the last one wins. The builder is changed in place and also returned.
     */
    public CouponBuilder addAdditionalStepsResultToCouponBuilder(List<AdditionalStepResult> additionalStepResultList, CouponBuilder aCouponBuilder){
        ArrayList<Long> pictureIds = new ArrayList<>();

        for(AdditionalStepResult additionalStepResult : additionalStepResultList)
        {
            if(additionalStepResult instanceof AdditionalStepResult.Proof)
            {
                pictureIds.addAll(((AdditionalStepResult.Proof)additionalStepResult).getPictureIds());
            }
            else if(additionalStepResult instanceof AdditionalStepResult.Survey)
            {
                aCouponBuilder.setSurveyResult(((AdditionalStepResult.Survey)additionalStepResult).getSurveyResult());
            }
        }

        // With no proof pictures, the builder's existing picture ids are left as they are.
        if(!pictureIds.isEmpty())
        {
            aCouponBuilder.setAdditionalPicturesIds(pictureIds);
        }

        return aCouponBuilder;
    }

    /**
     * Flattens the offer list into a stream so each offer can be filtered, then rebuilds a list.
     * An offer without submission settings counts as not eligible, so it survives only outside
     * multi-submit mode.
     */
    public Single<List<ShmOffer>> getValidOffersWithoutBarcode()
    {
        return ApplicationManager.getInstance()
                .getProductSelectionManager()
                .getValidOffersWithoutBarcode(true)
                .flatMapObservable((Function) (Function<List, Observable>) Observable::fromIterable)
                .filter((io.reactivex.functions.Predicate<ShmOffer>) offer -> {
                    boolean isMultiSubmitEligibleOffer = offer.getSubmissionSettings() != null && offer.getSubmissionSettings().isEligibleToMultiSubmit();

                    // Keep only offers whose multi-submit eligibility matches the current mode
                    return (isMultiSubmitEligibleOffer && isMultiSubmitMode) || (!isMultiSubmitEligibleOffer && !isMultiSubmitMode);
                })
                .toList();
    }

    /**
     * Checks the limit with no extra items beyond those already pending in the session.
     */
    public boolean hasReachedLimit(ShmOffer aOffer)
    {
        return hasReachedLimit(aOffer, 0);
    }

    public boolean isInCrescendo()
    {
        return mState.getUiState() == MultiScanUiState.CRESCENDO;
    }

    public boolean isMultiSubmitMode()
    {
        return isMultiSubmitMode;
    }

    public boolean isScanEnabled()
    {
        return mState.getScannerState() == ScannerState.ENABLED;
    }

    /**
     * At subscription on the main thread, the UI switches to the crescendo phase and the view's
     * startCrescendo supplies the barcodes. On success the phase returns to normal if offers were
     * already scanned, or to interstitial otherwise, and the scanner is disabled. An error skips
     * these steps; onOfferAbandon makes the same phase choice but re-enables scanning.
     */
    public Single<List<String>> manageCrescendo(ShmOffer offer, String barcode)
    {
        return Single.defer(() -> {
            mState.to(MultiScanUiState.CRESCENDO);
            mView.showState(mState);
            return mView.startCrescendo(offer, barcode);
        }).subscribeOn(AndroidSchedulers.mainThread()).doOnSuccess(barcodes -> {
            if(!mData.getScannedOffers().isEmpty())
            {
                mState.to(MultiScanUiState.NORMAL);
            }
            else
            {
                mState.to(MultiScanUiState.INTERSTITIAL);
            }
            setScanEnabled(false);
        });

    }

    public Single<List<AdditionalStepResult>> manageSpecificAdditionalSteps(Activity activity,
                                                                                          List<ShmAdditionalStep> additionalSteps,
                                                                                          ShmIdentifier offerIdentifier,
                                                                                              int minRequired){
        // Uses a new ProofCaptureManager for each call, passes the offer identifier before the
        // steps, and always passes ShmProcessType.ALL.
        return new ProofCaptureManager().manageSpecificAdditionalSteps(activity, offerIdentifier, additionalSteps, ShmProcessType.ALL, minRequired).subscribeOn(AndroidSchedulers.mainThread());
    }

    public void onCancelClicked()
    {
        mView.alertAbandon();
    }

    /**
     * The coupon is stored in the session in both modes.
     */
    public void onCouponReady(CouponBuilder aCouponBuilder)
    {
        Coupon coupon = aCouponBuilder.build();
        VelnemexSdk.getInstance().getSession().addCoupon(coupon);

        if(!isMultiSubmitMode)
        {
            mView.goToSubmission();
        }
        else
        {
            mData.getScannedOffers().add(aCouponBuilder.getOffer());

            // The first scanned offer moves the screen out of the interstitial phase; later ones
            // leave the phase as it is.
            if(mData.getScannedOffers().size() == 1)
            {
                mState.to(MultiScanUiState.NORMAL);
            }

            mView.addScannedOffer(aCouponBuilder.getOffer(), aCouponBuilder.getProducts().size());
            mView.showState(mState);
        }
    }

    public void onOfferAbandon()
    {
        if(!mData.getScannedOffers().isEmpty())
        {
            mState.to(MultiScanUiState.NORMAL);
        }
        else
        {
            mState.to(MultiScanUiState.INTERSTITIAL);
        }
        setScanEnabled(true);
    }

    /**
     * With nothing scanned yet, the screen is closed and no result is emitted; otherwise scanning
     * resumes and the result passes through unchanged.
     */
    public Observable<OfferScanResult> onProductScannedWithWrongMode(OfferScanResult aOfferScanResult)
    {
        if(mData.getScannedOffers().isEmpty())
        {
            mView.finishWithWrongMode();
            return Observable.empty();
        }
        else
        {
            setScanEnabled(true);
            return Observable.just(aOfferScanResult);
        }
    }

    public void onRequestPermissionsResult(String permission, boolean granted)
    {
        // Only the camera permission is handled; answers for any other permission are ignored.
        if(permission.equals(Manifest.permission.CAMERA))
        {
            if(!granted)
            {
                mView.goToBack();
            }
            else
            {
                mView.initScanner(isMultiSubmitMode);
            }
        }
    }


    @Override
    public void onViewCreated()
    {
        super.onViewCreated();

        mView.showState(mState);
        // Scanner setup needs both camera hardware and permission; when permission is missing,
        // onViewResumed requests it and onRequestPermissionsResult starts the scanner.
        if(CameraHelper.checkCameraHardware() && CameraHelper.checkCameraPermission())
        {
            mView.initScanner(isMultiSubmitMode);
        }

        // The button for offers without a barcode shows only when at least one offer matches the
        // current mode; a failure leaves the button as it is and only prints the stack trace.
        io.reactivex.disposables.Disposable offersWithoutBarcodeDisposable = getValidOffersWithoutBarcode()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(validOffers -> {
                            if(validOffers == null || validOffers.isEmpty())
                            {
                                mView.setOffersWithoutBarcodeButtonVisibility(View.GONE);
                            }
                            else
                            {
                                mView.setOffersWithoutBarcodeButtonVisibility(View.VISIBLE);
                            }
                        },
                        Throwable::printStackTrace);

        getDisposables().add(offersWithoutBarcodeDisposable);
    }

    @Override
    public void onViewResumed()
    {
        super.onViewResumed();

        // Missing hardware leaves the screen; missing permission triggers a request whose answer
        // arrives through onRequestPermissionsResult.
        if(!CameraHelper.checkCameraHardware())
        {
            mView.goToBack();
        }
        else if(!CameraHelper.checkCameraPermission())
        {
            mView.requestCameraPermission();
        }
    }

    /**
     * Resolves true at once when the survey is already cached, without touching the network or the
     * view. Otherwise it fetches through retrieveSurvey and resolves true on success, or false
     * when the survey is missing and the Maybe completes empty; a refused retry surfaces as an
     * error. Deferred so that the cache check happens at subscription.
     */
    public Single<Boolean> preloadSurvey(int surveyId)
    {
        return Single.defer(() -> {
            if(VelnemexSdk.getInstance().getSession().getSurveyFromCache(surveyId) != null)
            {
                return Single.just(true);
            }
            else
            {
                Maybe<Survey> maybeSurvey = retrieveSurvey(surveyId);
                io.reactivex.functions.Consumer<Survey> cacheSurveyConsumer = survey -> VelnemexSdk.getInstance().getSession()
                        .addSurveyToCache(surveyId, survey);
                Maybe loadedMaybe = maybeSurvey.doOnSuccess(cacheSurveyConsumer).map(surveyMaybe -> true);
                Boolean defaultValue = false;
                return loadedMaybe.toSingle(defaultValue);
            }
        });
    }

    @Override
    public void removeScannedOffer(ShmOffer aOffer)
    {
        // The list removal relies on ShmOffer equality, while the session coupon is matched by
        // offer identifier.
        mData.getScannedOffers().remove(aOffer);
        VelnemexSdk.getInstance().getSession().removeCouponWithOfferIdentifier(aOffer.getIdentifier());
        // Emptying the list returns the screen to the interstitial phase; the view is refreshed in
        // every case.
        if(mData.getScannedOffers().isEmpty())
        {
            mState.to(MultiScanUiState.INTERSTITIAL);
        }
        mView.showState(mState);
    }

    public void setScanEnabled(boolean enabled)
    {
        mState.setScannerState(enabled ? ScannerState.ENABLED : ScannerState.DISABLED);
        mView.showState(mState);
    }

    /**
     * Counts failures between successes. Each error event carries the failures before it, and a
     * success carries the full run and then resets it. Example: fail, fail, success logs fail
     * counts 0 and 1, then success with 2. Other result states are not logged.
     */
    public void trackScanProcessResult(ScanResult result)
    {
        if(result.getScanResultState() == ScanResultState.SUCCESS)
        {
            ((VelnemexSdk) VelnemexSdk.getInstance()).onLogEvent(ShmAnalyticEvent.SUBMIT_SCAN_SUCCESS, TrackingHelper.newBarcodeParameters(result.getBarcode(), mScanFailCount));
            mScanFailCount = 0;
        }
        else if(result.getScanResultState() == ScanResultState.ERROR)
        {
            ((VelnemexSdk) VelnemexSdk.getInstance()).onLogEvent(ShmAnalyticEvent.SUBMIT_SCAN_FAIL, TrackingHelper.newBarcodeParameters(result.getBarcode(), mScanFailCount));
            ++mScanFailCount;
        }
    }

    /**
     * An offer already flagged as limit-reached is always at its limit. For a multiple-use offer,
     * remaining items minus items pending in the session minus the extra items must stay above
     * zero: remaining 5, pending 3 and extra 2 give 0, so the limit is reached. A single-use offer
     * is at its limit as soon as any item is pending, and the extra count is ignored.
     */
    public boolean hasReachedLimit(ShmOffer aOffer, int additionnalScanItems)
    {
        if(aOffer.isLimitReached())
        {
            return true;
        }
        else
        {
            boolean canStillBeScanned;

            if(aOffer.isUsabilityMultiple())
            {
                int remainingItems = aOffer.getSubmissionSettings().getProductSelectionConfiguration().getRemainingItems();
                int alreadyScannedItems = VelnemexSdk.getInstance().getSession().itemsPending(aOffer.getIdentifier());
                int scannableItems = remainingItems - alreadyScannedItems - additionnalScanItems;
                canStillBeScanned = scannableItems > 0;
            }
            else
            {
                canStillBeScanned = VelnemexSdk.getInstance().getSession().itemsPending(aOffer.getIdentifier()) == 0;
            }

            return !canStillBeScanned;
        }
    }
}
