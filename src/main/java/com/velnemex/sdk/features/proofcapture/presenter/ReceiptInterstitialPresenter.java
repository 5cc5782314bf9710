/*
 * Decides whether the skip receipt control is shown by counting offers that are not eligible for
 * multi-submit and have not reached their limit. On view creation it builds a deferred stream that
 * looks up the offer manager at subscription time on an io thread, flattens the returned list into
 * single offers, filters them and counts them. The count is delivered on the main thread. A count
 * of zero, a missing offer manager or any error hides the control, and any positive count shows
 * it.
 */
package com.velnemex.sdk.features.proofcapture.presenter;

import android.util.Log;

import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.IShmSdkManager;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.features.BasePresenter;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class ReceiptInterstitialPresenter extends BasePresenter<IReceiptInterstitialView> {

    public ReceiptInterstitialPresenter(IReceiptInterstitialView view) {
        super(view);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        Observable<ShmOffer> offersNonEligibleToMultiSubmitStream = Observable
                .defer((Callable) ((Callable<ObservableSource>) () -> {
                    IShmSdkManager.ShmOfferManager offerManager = ((VelnemexSdk) VelnemexSdk.getInstance()).getOfferManager();
                    if (offerManager != null) {
                        return offerManager.getAllOffersNonEligibleToMultiSubmit()
                                .flatMapObservable((Function) (Function<List, Observable>) Observable::fromIterable);
                    } else {
                        // Without a manager the stream completes empty instead of failing, which
                        // counts as zero and hides the control.
                        Log.e(ReceiptInterstitialPresenter.class.getSimpleName(), "No ShmOfferManager set when onViewCreated() is called");
                        return Observable.empty();
                    }
                }))
                .subscribeOn(Schedulers.io())
                .filter((Predicate<ShmOffer>) shmOffer -> !shmOffer.isLimitReached());

        // count emits once, after the stream completes, so the view gets one show or hide decision
        // for each onViewCreated.
        Disposable disposable = offersNonEligibleToMultiSubmitStream.count()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(countOfOffers -> {
                    if (countOfOffers == 0) {
                        mView.showSkipReceipt(false);
                    } else {
                        mView.showSkipReceipt(true);
                    }
                }, error -> {
                    error.printStackTrace();
                    mView.showSkipReceipt(false);
                });
        // Tracked with the base disposables so the lookup ends along with the presenter's other
        // subscriptions.
        getDisposables().add(disposable);
    }
}
