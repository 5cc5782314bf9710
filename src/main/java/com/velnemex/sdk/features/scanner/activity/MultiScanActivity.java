/*
 * Runs the scanning screen where the user collects offers for a submission, either by scanning
 * barcodes with the camera or by picking offers that have no barcode. MultiScanPresenter owns the
 * scan-enabled flag, the crescendo state and the item limits, and this activity renders the states
 * it pushes through showState. initScanner merges the camera stream and the no-barcode button
 * stream into one flow of CouponBuilder objects. Each item goes through offer choice, a lock
 * alert, product selection and optional additional steps before it reaches
 * presenter.onCouponReady. Each chain turns scanning off as an item enters and back on when the
 * item is finished or rejected. All subscriptions are collected in the inherited
 * mCompositeDisposable.
 */
package com.velnemex.sdk.features.scanner.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnemex.sdk.R;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.errors.exceptions.ShmIllegalIdentifierTypeException;
import com.velnemex.sdk.core.model.permission.PermissionConfiguration;
import com.velnemex.sdk.core.model.permission.PermissionConfigurationType;
import com.velnemex.sdk.core.model.scan.CouponBuilder;
import com.velnemex.sdk.core.model.scan.OfferScanResult;
import com.velnemex.sdk.core.model.scan.ScanResultState;
import com.velnemex.sdk.core.model.scan.State;
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.sharedentities.ShmProcessType;
import com.velnemex.sdk.core.model.sharedentities.ShmProduct;
import com.velnemex.sdk.core.model.sharedentities.ShmUserCancelledException;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmAdditionalStep;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.extensions.ViewExtensionKt;
import com.velnemex.sdk.features.BaseActivity;
import com.velnemex.sdk.features.commons.views.CommonAlert;
import com.velnemex.sdk.features.commons.views.VelnemexButton;
import com.velnemex.sdk.features.permissions.PermissionActivity;
import com.velnemex.sdk.features.scanner.AdditionalStepsAlert;
import com.velnemex.sdk.features.scanner.fragment.OfferChoiceAlert;
import com.velnemex.sdk.features.scanner.fragment.ProductChoiceAlert;
import com.velnemex.sdk.features.scanner.presenter.MultiScanPresenter;
import com.velnemex.sdk.features.scanner.presenter.iview.IMultiScanView;
import com.velnemex.sdk.features.scanner.view.CrescendoView;
import com.velnemex.sdk.features.scanner.view.MultiSubmitScannerView;
import com.velnemex.sdk.features.scanner.view.SubmissionOfferListView;
import com.velnemex.sdk.helpers.DialogHelper;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.internal.operators.observable.ObservableFlatMapSingle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import androidx.transition.TransitionManager;

import io.reactivex.functions.Function;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

/**
 * onCreateSafe builds the presenter with this activity as its view, so every IMultiScanView
 * override below is a callback the presenter drives.
 */
public class MultiScanActivity extends BaseActivity implements IMultiScanView {

    /**
     * Result code that finishWithWrongMode passes to setResult, distinct from the
     * Activity.RESULT_OK that goToSubmission sets, so the caller can tell the two exits apart.
     */
    public static final int RESULT_WRONG_MODE = 1032;
    /**
     * Time in milliseconds that the hide timer in alertScanError waits, counted from the start of
     * the slide-in animation.
     */
    public static final long SCAN_ERROR_BANNER_STAY_DURATION = 4000;
    /**
     * Duration in milliseconds of both the slide-in and the slide-out AutoTransition of the error
     * banner.
     */
    public static final long SCAN_ERROR_BANNER_ANIMATION_DURATION = 500;

    /**
     * Assigned in onCreateSafe; onDestroy is the only lifecycle callback that checks it for null.
     */
    public MultiScanPresenter mPresenter;
    public ImageButton mCancelCross;
    public VelnemexButton mOffersWithoutBarcodeButton;
    public TextView mErrorBannerTextview;
    public CrescendoView mCrescendoView;
    public LinearLayout mInstructionsLayoutNoItem;
    public LinearLayout mInstructionsLayoutOneItem;
    public SubmissionOfferListView mScannedList;
    public VelnemexButton mSubmitButton;
    public MultiSubmitScannerView mMultiSubmitScannerView;
    public ConstraintLayout mConstraintLayout;
    public TextView mInstructionsTextView;
    /**
     * Subscription to the merged scan flow built in initScanner; it is also added to
     * mCompositeDisposable.
     */
    public io.reactivex.disposables.Disposable mScanDisposable;
    /**
     * Pending hide timer of the error banner, kept so that a new error can cancel it before
     * starting its own.
     */
    public io.reactivex.disposables.Disposable mErrorBannerDisposable;

    @Override
    public ShmAnalyticPage getPageName() {
        return ShmAnalyticPage.PRODUCT_SELECTION_SCAN;
    }

    @Nullable
    @Override
    public Map<String, String> getPageParameters() {
        // No extra analytics parameters are reported for this page, which the @Nullable contract
        // allows.
        return null;
    }

    @Override
    public void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);
        setContentView(R.layout.activity_multi_scan);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // force activity to never switch off screen

        // The presenter is created before the views are looked up because the scanned list takes
        // it as its listener a few lines below.
        mPresenter = new MultiScanPresenter(this);
        mConstraintLayout = findViewById(R.id.multi_scan_constraint_layout);
        mMultiSubmitScannerView = findViewById(R.id.multi_scan_scanner_view);
        // Registered as a lifecycle observer so the scanner view receives this activity's
        // lifecycle events without explicit calls from onResume or onPause.
        getLifecycle().addObserver(mMultiSubmitScannerView);

        mErrorBannerTextview = findViewById(R.id.multi_scan_error_banner_text_view);

        mInstructionsLayoutNoItem = findViewById(R.id.multi_scan_interstitial_no_item);
        mInstructionsLayoutOneItem = findViewById(R.id.multi_scan_interstitial_one_item);
        mScannedList = findViewById(R.id.multi_scan_barcode_scanned_list);
        // Item events from the scanned list go straight to the presenter.
        mScannedList.setListener(mPresenter);
        mCrescendoView = findViewById(R.id.multi_scan_crescendo_view);

        mSubmitButton = findViewById(R.id.multi_scan_submit_button);
        // Submitting ends the screen with RESULT_OK through goToSubmission.
        mSubmitButton.setOnClickListener(view -> goToSubmission());

        mCancelCross = findViewById(R.id.multi_scan_cancel_cross);
        // The throttled click helper returns a Disposable, which is tracked together with the
        // other subscriptions.
        io.reactivex.disposables.Disposable clickDisposable = ViewExtensionKt.setOnClickListenerWithThrottle(mCancelCross, (v) -> mPresenter.onCancelClicked());
        mCompositeDisposable.add(clickDisposable);
        mOffersWithoutBarcodeButton = findViewById(R.id.scannerOffersNoBarcodeButton);
        // Called only after every view field above is assigned, so any view callback the presenter
        // makes from here finds its views in place.
        mPresenter.onViewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onViewResumed();
    }

    @Override
    public void onPause() {
        mPresenter.onViewPaused();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onViewDestroyed();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the same cancel handling as the cross instead of closing the activity
        // directly.
        mPresenter.onCancelClicked();
    }

    @Override
    public void showState(State state) {
        // The UI state decides which panels are visible: INTERSTITIAL shows only the no-item
        // instructions, NORMAL shows the list and the submit button, and CRESCENDO overlays the
        // crescendo view while leaving the list and button as they were.
        switch (state.getUiState()) {
            case INTERSTITIAL: {
                mCrescendoView.setVisibility(View.GONE);
                mInstructionsLayoutNoItem.setVisibility(View.VISIBLE);
                mInstructionsLayoutOneItem.setVisibility(View.GONE);
                mScannedList.setVisibility(View.GONE);
                mSubmitButton.setVisibility(View.GONE);
                break;
            }
            case NORMAL: {
                mCrescendoView.setVisibility(View.GONE);
                mInstructionsLayoutNoItem.setVisibility(View.GONE);
                mScannedList.setVisibility(View.VISIBLE);
                mSubmitButton.setVisibility(View.VISIBLE);
                mInstructionsLayoutOneItem.setVisibility(View.GONE);
                // The one-item hint shows only when the list holds exactly one child, as after the
                // first scanned offer; with zero, two or more children it stays hidden.
                if (mScannedList.getChildCount() == 1) {
                    mInstructionsLayoutOneItem.setVisibility(View.VISIBLE);
                }
                break;
            }
            case CRESCENDO: {
                mCrescendoView.setVisibility(View.VISIBLE);
                mInstructionsLayoutNoItem.setVisibility(View.GONE);
                mInstructionsLayoutOneItem.setVisibility(View.GONE);
                break;
            }
            default:
                // Do nothing
        }

        // The scanner state is applied separately, so a single State can change both the panels
        // and whether the camera view is enabled.
        switch (state.getScannerState()) {
            case ENABLED:
                mMultiSubmitScannerView.setEnabled(true);
                break;
            case DISABLED:
                mMultiSubmitScannerView.setEnabled(false);
                break;
            default:
                // Do nothing
        }
    }

    /**
     * Never rethrows. A user cancellation tells the presenter the offer was abandoned, and
     * anything else is printed. Both return an empty Observable, the same value the survey preload uses to skip a
     * step.
     */
    private <T> Observable<T> handleError(Throwable e) {
        if (e instanceof ShmUserCancelledException) {
            mPresenter.onOfferAbandon();
        } else {
            e.printStackTrace();
        }
        return Observable.empty();
    }

    /**
     * Turns taps on the no-barcode button into CouponBuilders that carry only the chosen offer;
     * products are filled in later by getNoScannerObservable.
     */
    private Observable<CouponBuilder> getNoBarcodeOfferListObservable() {
        Observable<Object> clickObservable = RxView.clicks(mOffersWithoutBarcodeButton)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(x -> mPresenter.isScanEnabled() && !mPresenter.isInCrescendo()) //we don't release the button after the first pressed so user can't press twice the button

                .doOnNext(x -> mPresenter.setScanEnabled(false));
        // Each accepted tap asks the presenter for the offers that can be taken without a barcode,
        // as a Single.
        Function<Object, Single<List<ShmOffer>>> offersMapper = x -> mPresenter.getValidOffersWithoutBarcode();

        // Each tap's offer list opens an OfferChoiceAlert; a cancelled or failed choice becomes an
        // empty Observable through handleError, so the button stream keeps running for later taps.
        return new ObservableFlatMapSingle<>(clickObservable, offersMapper, false)
                .flatMap(offerList -> showOfferChoiceAlert(offerList, getString(R.string.shm_offer_without_barcode_alert_title_label)).toObservable().onErrorResumeNext((Throwable e) -> handleError(e)), false, Integer.MAX_VALUE)
                .map(offer -> new CouponBuilder().setOffer(offer));
    }

    /**
     * Adds the lock alert and the product selection to the offers picked without a barcode.
     */
    private Observable<CouponBuilder> getNoScannerObservable() {
        return getNoBarcodeOfferListObservable()
                .flatMap(couponBuilder -> {
                    // A locked offer first shows its lock header and message; when that alert
                    // completes the same builder continues, and if it errors handleError drops the
                    // item.
                    if (couponBuilder.getOffer().isLocked()) {
                        return DialogHelper.showLockedOfferAlert(MultiScanActivity.this, couponBuilder.getOffer().getLockHeader(),
                                couponBuilder.getOffer().getLockMessage())
                                .andThen(Observable.defer((Callable<Observable<CouponBuilder>>) () -> Observable.just(couponBuilder)))
                                .onErrorResumeNext((Throwable e) -> handleError(e));
                    }
                    return Observable.just(couponBuilder);
                })
                .flatMap(couponBuilder -> {
                    List<ShmProduct> products = couponBuilder.getOffer().getProducts();
                    // A null or empty product list yields an empty list, more than one product
                    // opens a ProductChoiceAlert, and exactly one product is taken without asking;
                    // for example, three products open the alert and the picked one is stored as a
                    // singleton list.
                    if (products == null || products.isEmpty()) {
                        return Observable.just(couponBuilder.setProducts(new ArrayList<>()));
                    }
                    else if (products.size() > 1) {
                        // The choice alert is handled on the main thread, and the result is mapped
                        // onto the builder on the io scheduler.
                        return showProductChoiceAlert(products)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .toObservable()
                                .onErrorResumeNext((Throwable e) -> handleError(e))
                                .observeOn(io.reactivex.schedulers.Schedulers.io())
                                .map(shmProduct -> couponBuilder.setProducts(Collections.singletonList(shmProduct)));
                    }
                    else {
                        return Observable.just(couponBuilder.setProducts(Collections.singletonList(products.get(0))));
                    }
                });
    }

    /**
     * Camera pipeline: turns each accepted scan result into a CouponBuilder holding the offer, the
     * scanned barcode and its products, after error handling, offer choice, limit check and lock
     * alert.
     */
    private Observable<CouponBuilder> getScannerObservable(boolean isMultiSubmit) {
        return mMultiSubmitScannerView.start()
                .filter(offerResult -> !mPresenter.isInCrescendo())
                .throttleFirst(1, TimeUnit.SECONDS)
                .filter(offerResult -> mPresenter.isScanEnabled())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(offerResult -> mPresenter.setScanEnabled(false))
                .flatMap(scanResult -> {
                    // Every result is tracked, including errors and wrong-mode reads.
                    mPresenter.trackScanProcessResult(scanResult);
                    switch (scanResult.getScanResultState()) {
                        case SUCCESS: {
                            return Observable.just(scanResult);
                        }
                        case ERROR: {
                            // In multi-submit mode an error only shows the banner and reopens
                            // scanning at once; in mono mode a blocking alert is shown and
                            // scanning reopens only after it completes.
                            if (isMultiSubmit) {
                                alertScanError(scanResult);
                                mPresenter.setScanEnabled(true);
                                return Observable.just(scanResult);
                            } else {
                                return DialogHelper.showCommonAlert(MultiScanActivity.this, scanResult.getErrorMessage())
                                        .andThen(Observable.fromCallable(() -> {
                                            mPresenter.setScanEnabled(true);
                                            return scanResult;
                                        }));
                            }
                        }
                        case WRONG_MODE: {
                            // After the alert, the presenter supplies the follow-up stream; defer
                            // keeps its call from running until the alert has completed.
                            return DialogHelper.showCommonAlert(MultiScanActivity.this, scanResult.getErrorMessage())
                                    .andThen(Observable.defer(() -> mPresenter.onProductScannedWithWrongMode(scanResult)));
                        }
                        default:
                            return Observable.just(scanResult);
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(scanResult -> scanResult.getScanResultState() == ScanResultState.SUCCESS && !scanResult.getOffers().isEmpty())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap((Function<OfferScanResult, Observable<CouponBuilder>>) scanResult -> {
                    // A barcode matching several offers opens a choice alert whose cancellation
                    // goes to handleError; a single offer is checked against the presenter's limit
                    // first.
                    if (scanResult.getOffers().size() > 1) {
                        return showOfferChoiceAlert(scanResult.getOffers(), getString(R.string.shm_submission_scan_alert_offer_choice_title_label))
                                .toObservable()
                                .onErrorResumeNext((Throwable e) -> handleError(e))
                                .map(shmOffer -> new CouponBuilder().setOffer(shmOffer).setInitialBarcode(scanResult.getBarcode()));
                    } else {
                        ShmOffer offer = scanResult.getOffers().get(0);
                        if (mPresenter.hasReachedLimit(offer)) {
                            // At the limit the max-items alert is shown, then the item is handled
                            // as a user cancellation, which calls presenter.onOfferAbandon and
                            // emits nothing.
                            return DialogHelper.showItemsMaxReachedAlert(MultiScanActivity.this, offer.getTitle())
                                    .andThen(Observable.defer((Callable<Observable<CouponBuilder>>) () -> handleError(new ShmUserCancelledException())));
                        } else {
                            return Observable.just(new CouponBuilder().setOffer(scanResult.getOffers().get(0)).setInitialBarcode(scanResult.getBarcode()));
                        }
                    }
                })
                .flatMap(couponBuilder -> {
                    if (couponBuilder.getOffer().isLocked()) {
                        return DialogHelper.showLockedOfferAlert(MultiScanActivity.this, couponBuilder.getOffer().getLockHeader(),
                                couponBuilder.getOffer().getLockMessage())
                                .andThen(Observable.defer((Callable<Observable<CouponBuilder>>) () -> Observable.just(couponBuilder)))
                                .onErrorResumeNext((Throwable e) -> handleError(e));
                    }
                    return Observable.just(couponBuilder);
                })
                .flatMap(couponBuilder -> {
                    // For a crescendo offer, scanning is turned back on before the presenter runs
                    // it, because the crescendo subscription in startCrescendo also requires
                    // isScanEnabled; each barcode string it returns becomes one ShmProduct, so two
                    // barcodes give two products.
                    if (couponBuilder.getOffer().isCrescendo()) {
                        // defer runs setScanEnabled and manageCrescendo at subscription time, and
                        // subscribeOn places that on the main thread.
                        return Single.defer(() -> {
                            mPresenter.setScanEnabled(true);
                            return mPresenter.manageCrescendo(couponBuilder.getOffer(), couponBuilder.getInitialBarcode());
                        })
                                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .flatMapObservable((Function<List<String>, Observable<String>>) Observable::fromIterable)
                                .map(ShmProduct::new)
                                .toList()
                                .map(couponBuilder::setProducts)
                                .toObservable()
                                .onErrorResumeNext((Throwable e) -> handleError(e));
                    }
                    else {
                        // A regular offer gets one product built from the barcode that was
                        // scanned.
                        return Observable.defer((Callable<Observable<CouponBuilder>>) () -> {
                            couponBuilder.setProducts(Collections.singletonList(new ShmProduct(couponBuilder.getInitialBarcode())));
                            return Observable.just(couponBuilder);
                        });
                    }
                });
    }

    @Override
    public void requestCameraPermission() {
        // The camera permission is requested through PermissionActivity, and its answer comes back
        // in onActivityResult under the configuration's request code.
        PermissionConfiguration permissionConfiguration = new PermissionConfiguration(PermissionConfigurationType.CAMERA);
        startActivityForResult(PermissionActivity.newIntent(this, permissionConfiguration), permissionConfiguration.getRequestCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the CAMERA type's request code is handled, and the result is reduced to granted or
        // not for the presenter.
        if (requestCode == PermissionConfigurationType.CAMERA.getRequestCode()) {
            boolean isPermissionGranted = (resultCode == PermissionActivity.PERMISSION_GRANTED_RESULT);
            mPresenter.onRequestPermissionsResult(Manifest.permission.CAMERA, isPermissionGranted);
        }
    }

    @Override
    public void initScanner(boolean isMultiSubmit) {
        // Tolerant mode is the resting mode of the scanner; startCrescendo switches it to strict
        // mode for one offer and back again when it ends.
        mMultiSubmitScannerView.tolerantMode();
        mMultiSubmitScannerView.setMultiSubmit(isMultiSubmit);

        int prompt_id;
        if (isMultiSubmit) {
            prompt_id = R.string.shm_submission_scan_multi_offer_hint_label;
        } else {
            prompt_id = R.string.shm_submission_scan_mono_offer_hint_label;
        }

        mInstructionsTextView = findViewById(R.id.multi_scan_barcode_instructions_no_item_text_view);
        mInstructionsTextView.setText(prompt_id);

        // Both item sources merge into one stream, so camera scans and no-barcode picks go through
        // the same additional-step handling and reach onCouponReady the same way.
        mScanDisposable = Observable.merge(getScannerObservable(isMultiSubmit), getNoScannerObservable())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(couponBuilder -> {
                    // Steps the session has already done are filtered out; a survey step needs the
                    // offer identifier to be a ShmIdentifier.Id, otherwise the thrown
                    // ShmIllegalIdentifierTypeException reaches onErrorResumeNext below, where
                    // handleError prints it and drops the item.
                    List<ShmAdditionalStep> allSteps = couponBuilder.getOffer().getSubmissionSettings().getAdditionalSteps();
                    if (allSteps != null && !allSteps.isEmpty()) {
                        return Observable.fromIterable(allSteps)
                                .filter(step -> !VelnemexSdk.getInstance().getSession().alreadyDidAdditionalStep(step))
                                .flatMap(step -> {
                                    if (step instanceof ShmAdditionalStep.Survey) {
                                        if (!(couponBuilder.getOffer().getIdentifier() instanceof ShmIdentifier.Id)) {
                                            throw new ShmIllegalIdentifierTypeException(couponBuilder.getOffer().getIdentifier());
                                        }
                                        int surveyId = ((ShmIdentifier.Id) couponBuilder.getOffer().getIdentifier()).getId();
                                        return mPresenter.preloadSurvey(surveyId)
                                                .toObservable()
                                                .flatMap(success -> success ? Observable.just(step) : (Observable<ShmAdditionalStep>) (Observable<?>) Observable.empty()); // if the survey could
                                        // not be preloaded, we don't trigger it
                                    }
                                    return Observable.just(step);
                                })
                                .toList()
                                .flatMap((s) -> {
                                    // When steps remain, the user sees the steps alert, then the
                                    // presenter runs them with the offer identifier and product
                                    // count and merges the results into the builder; with none
                                    // left the builder passes unchanged.
                                    if (!s.isEmpty()) {
                                        return showAdditionalStepsAlert(couponBuilder.getOffer().getTitle(), s)
                                                .flatMap(list -> mPresenter.manageSpecificAdditionalSteps(this, s,
                                                        couponBuilder.getOffer().getIdentifier(), couponBuilder.getProducts().size()))
                                                .map(additionalStepResults -> mPresenter.addAdditionalStepsResultToCouponBuilder
                                                        (additionalStepResults, couponBuilder));
                                    }
                                    return Single.just(couponBuilder);
                                })
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .toObservable()
                                .onErrorResumeNext((Throwable e) -> handleError(e));
                    }
                    // Offers without additional steps are handed on after a one-second delay.
                    return Observable.just(couponBuilder).delay(1, TimeUnit.SECONDS);
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(coupon -> {
                    mPresenter.onCouponReady(coupon);
                    mPresenter.setScanEnabled(true);
                })
                .subscribe((res) -> {

                }, Throwable::printStackTrace, () -> Toast.makeText(this, "Le flux d'offre s'est terminé :(", Toast.LENGTH_LONG).show());

        mCompositeDisposable.add(mScanDisposable);
    }

    /**
     * Slides the banner in by anchoring its bottom to the scanner view's bottom; hideErrorBanner
     * reverses this by anchoring its top to that same bottom edge.
     */
    public void alertScanError(OfferScanResult scanResult) {

        mErrorBannerTextview.setText(scanResult.getErrorMessage());

        // A long press copies the scanned barcode to the clipboard as plain text and shows it in a
        // Toast; returning false reports the long click as not consumed.
        mErrorBannerTextview.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("barcode", scanResult.getBarcode());
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(this, scanResult.getBarcode(), Toast.LENGTH_LONG).show();
            return false;
        });

        // 3 = top, 4 = bottom
        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        // Cloning the current layout keeps every other constraint, so only the banner's vertical
        // anchor changes.
        constraintSet.clone(mConstraintLayout);
        constraintSet.clear(R.id.multi_scan_error_banner_text_view, 3);
        constraintSet.connect(R.id.multi_scan_error_banner_text_view, 4, R.id.multi_scan_scanner_view, 4);

        androidx.transition.Transition transition = new androidx.transition.AutoTransition();
        transition.setDuration(SCAN_ERROR_BANNER_ANIMATION_DURATION);
        // beginDelayedTransition must run before applyTo so that the constraint change is animated
        // rather than applied at once.
        TransitionManager.beginDelayedTransition(mConstraintLayout, transition);
        constraintSet.applyTo(mConstraintLayout);

        // Drop the previous banner timer so a second error restarts the full 4000 ms wait and the
        // older timer cannot hide the new banner early.
        if (mErrorBannerDisposable != null && !mErrorBannerDisposable.isDisposed()) {
            mErrorBannerDisposable.dispose();
        }
        // The timer starts with the slide-in animation, so the banner rests fully shown for about
        // 4000 - 500 = 3500 ms before hideErrorBanner runs. Callers reopen scanning themselves.
        mErrorBannerDisposable = Completable.timer(SCAN_ERROR_BANNER_STAY_DURATION, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    hideErrorBanner();
                }, Throwable::printStackTrace);

        mCompositeDisposable.add(mErrorBannerDisposable);
    }

    /**
     * runOnUiThread runs the block at once when called on the main thread, which the timer in
     * alertScanError already ensures.
     */
    private void hideErrorBanner() {
        runOnUiThread(() -> {
                    // 3 = top, 4 = bottom
                    androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
                    constraintSet.clone(mConstraintLayout);
                    constraintSet.clear(R.id.multi_scan_error_banner_text_view, 4);
                    constraintSet.connect(R.id.multi_scan_error_banner_text_view, 3, R.id.multi_scan_scanner_view, 4);

                    androidx.transition.Transition transition = new androidx.transition.AutoTransition();
                    transition.setDuration(SCAN_ERROR_BANNER_ANIMATION_DURATION);
                    TransitionManager.beginDelayedTransition(mConstraintLayout, transition);
                    constraintSet.applyTo(mConstraintLayout);
                }
        );
    }

    @Override
    public void alertAbandon() {
        // The scanning state is captured before the alert, turned off while the alert shows, and
        // set back to the captured value once it answers; if scanning was already off, as during
        // an offer choice, it stays off afterwards.
        final boolean isScannerEnabled = mPresenter.isScanEnabled();
        io.reactivex.disposables.Disposable disposable = Single.defer(() -> {
            if (isScannerEnabled) {
                mPresenter.setScanEnabled(false);
            }

            // The alert's Single emits the user's answer; true finishes the activity and reports a
            // ShmUserCancelledException to the SDK.
            return CommonAlert.newInstance(null, R.string.shm_common_abandon_submission_alert_instructions_label, null, R.string.shm_common_abandon_submission_alert_abort_button, R.string.shm_common_abandon_submission_alert_continue_button).showAlertForResult(getSupportFragmentManager());
        }).doOnSuccess(ignored -> {
            mPresenter.setScanEnabled(isScannerEnabled);
        }).subscribe(success -> {
                    if (success) {
                        finish();
                        ((VelnemexSdk)VelnemexSdk.getInstance()).onProcessError(new ShmUserCancelledException());
                    }
                },
                Throwable::printStackTrace);

        mCompositeDisposable.add(disposable);
    }

    /**
     * Builds the dialog on the io scheduler, shows it on the main thread through the fragment
     * manager, and emits the chosen offer; callers route errors, including cancellation, to
     * handleError.
     */
    public Single<ShmOffer> showOfferChoiceAlert(List<ShmOffer> availableOffers, String title) {
        return OfferChoiceAlert.newInstance(availableOffers, title).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(dialog -> dialog.showAlertForResult(getSupportFragmentManager()));
    }

    /**
     * Same pattern as showOfferChoiceAlert, emitting the product the user picked.
     */
    public Single<ShmProduct> showProductChoiceAlert(List<ShmProduct> availableProducts) {
        return ProductChoiceAlert.newInstance(availableProducts).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(dialog -> dialog.showAlertForResult(getSupportFragmentManager()));
    }

    /**
     * Same pattern, emitting a list of steps; the caller uses only the completion of this Single
     * and passes its own step list to the presenter.
     */
    public Single<List<ShmAdditionalStep>> showAdditionalStepsAlert(String title, List<ShmAdditionalStep> availableSteps) {
        return AdditionalStepsAlert.Companion.newInstance(title, availableSteps).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(dialog -> dialog.showAlertForResult(getSupportFragmentManager()));
    }

    @Override
    public void goToBack() {
        finish();
        ((VelnemexSdk)VelnemexSdk.getInstance()).onProcessError(new ShmUserCancelledException());
    }

    @Override
    public void goToSubmission() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void addScannedOffer(ShmOffer offer, int index) {
        // The presenter chooses the insertion index in the scanned list.
        mScannedList.addOffer(offer, index);
    }

    @Override
    public void finishWithWrongMode() {
        setResult(RESULT_WRONG_MODE);
        finish();
    }

    /**
     * Stores the process type under the "PROCESS_TYPE_KEY" extra.
     */
    public static Intent newIntent(Activity activity, ShmProcessType processType) {
        Intent intent = new Intent(activity, MultiScanActivity.class);
        intent.putExtra("PROCESS_TYPE_KEY", processType);
        return intent;
    }

    @Override
    public Single<List<String>> startCrescendo(ShmOffer offer, String title) {
        // Deferred, so the scanner switch and the extra subscription start only when the presenter
        // subscribes; doFinally then disposes that subscription and restores tolerant mode after
        // success, error or disposal alike.
        return Single.defer((Callable<Single<List<String>>>) () -> {
            mMultiSubmitScannerView.strictMode(offer);
            io.reactivex.disposables.Disposable crescendoScanDisposable = mMultiSubmitScannerView.observeCurrentResults()
                    .filter(offerScanResult -> mPresenter.isInCrescendo())
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .filter(offerResult -> mPresenter.isScanEnabled())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(offerResult -> mPresenter.setScanEnabled(false))
                    .flatMap(scanResult -> {
                        switch (scanResult.getScanResultState()) {
                            case SUCCESS: {
                                return Observable.just(scanResult);
                            }
                            case ERROR: {
                                alertScanError(scanResult);
                                mPresenter.setScanEnabled(true);
                                return Observable.just(scanResult);
                            }
                            default:
                                return Observable.just(scanResult);
                        }
                    })
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .filter(scanResult -> scanResult.getScanResultState() == ScanResultState.SUCCESS && !scanResult.getOffers().isEmpty())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMap(scanResult -> {
                        // The limit is checked with the count the crescendo view has scanned so
                        // far; at the limit the alert is shown and false is emitted, otherwise the
                        // crescendo view decides.
                        if (mPresenter.hasReachedLimit(offer, mCrescendoView.getNbScanned())) {
                            return DialogHelper.showItemsMaxReachedAlert(MultiScanActivity.this, offer.getTitle())
                                    .andThen(Observable.defer((Callable<Observable<Boolean>>) () -> Observable.just(false)));
                        } else {
                            return mCrescendoView.onBarcodeScanned(scanResult.getBarcode(), scanResult.getBarcodeFormat()).toObservable();
                        }

                    })
                    .subscribe(result -> mPresenter.setScanEnabled(!result), Throwable::printStackTrace);

            mCompositeDisposable.add(crescendoScanDisposable);

            return mCrescendoView.displayCrescendo(offer, title, alertListener, getSupportFragmentManager())
                    .doFinally(() -> {
                        if (!crescendoScanDisposable.isDisposed()) {
                            crescendoScanDisposable.dispose();
                        }
                        mMultiSubmitScannerView.tolerantMode();
                    });
        });
    }

    /**
     * Passed to displayCrescendo so that scanning is paused while one of the crescendo view's
     * alerts shows and resumed when it hides.
     */
    public CrescendoView.AlertListener alertListener = new CrescendoView.AlertListener() {
        @Override
        public void onAlertDisplayed() {
            mPresenter.setScanEnabled(false);
        }

        @Override
        public void onAlertHidden() {
            mPresenter.setScanEnabled(true);
        }
    };

    @Override
    public void setOffersWithoutBarcodeButtonVisibility(int visibility) {
        // The visibility is forwarded to the scanner view instead of being set on
        // mOffersWithoutBarcodeButton here.
        mMultiSubmitScannerView.setOffersWithoutBarcodeButtonVisibility(visibility);
    }
}
