/*
 * Fetches offers through the offer manager registered on the SDK singleton, and checks a barcode
 * against one offer on the server. The two offer lookups are deferred, so the manager is read when
 * a subscriber arrives and not when the stream is built. With no manager they log an error and
 * complete with no items instead of failing. verifyRemote first makes sure an access token is
 * available through the login manager, then calls the verify service and emits the offer only when
 * the server answers true.
 */
package com.velnemex.sdk.core.managers;

import android.util.Log;

import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.errors.exceptions.ShmFunctionalException;
import com.velnemex.sdk.core.errors.exceptions.ShmIllegalIdentifierTypeException;
import com.velnemex.sdk.core.model.IShmSdkManager;
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.services.ProductSelectionService;
import com.velnemex.sdk.features.scanner.model.BarcodeFormat;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;

public class ProductSelectionManager {

    public LogInManager mLoginManager;
    public ProductSelectionService mProductSelectionService;

    public ProductSelectionManager() {
        this(new ProductSelectionService(), ApplicationManager.getInstance().getLogInManager());
    }

    public ProductSelectionManager(ProductSelectionService productSelectionService,
                                   LogInManager logInManager) {
        mProductSelectionService = productSelectionService;
        mLoginManager = logInManager;
    }

    /**
     * Retrieve the offers assigned to a barcode asynchronously.
     * @see ShmOffer
     *
     * @return a list of possible offers
     */
    public Observable<ShmOffer> getOffersForBarcode(final String barcode, final BarcodeFormat barcodeFormat, final boolean publicOnly) {
        // defer reads the offer manager again on each subscription, so a manager registered after
        // this Observable is built is still used.
        return Observable.defer((Callable<ObservableSource<? extends ShmOffer>>) () -> {
            VelnemexSdk velnemexSdk = (VelnemexSdk) VelnemexSdk.getInstance();
            IShmSdkManager.ShmOfferManager shmOfferManager = velnemexSdk.getOfferManager();

            if (shmOfferManager != null) {
                return shmOfferManager
                        .getOffersForBarcode(barcode, barcodeFormat, publicOnly)
                        .flatMapObservable((Function<List<ShmOffer>, Observable<ShmOffer>>) Observable::fromIterable);
            } else {
                Log.e(ProductSelectionManager.class.getSimpleName(), "No ShmOfferManager set when getOffersForBarcode() is called");
                // Completing empty means subscribers see no offers and no error when no manager is
                // set.
                return Observable.empty();
            }
        });
    }

    /**
     * Retrieve the valid offers suggested for a user asynchronously (without having to scan a product specifically)
     * @see ShmOffer
     *
     * @return a list of possible offer
     */
    public Single<List<ShmOffer>> getValidOffersWithoutBarcode(final boolean publicOnly) {
        // The list is flattened so the filter can drop every offer whose submission settings don't
        // allow multi-submit, and toList then gathers the rest. With no manager, or no eligible
        // offer, the Single succeeds with an empty list.
        return Observable.defer((Callable<ObservableSource<? extends ShmOffer>>) () -> {
            VelnemexSdk velnemexSdk = (VelnemexSdk) VelnemexSdk.getInstance();
            IShmSdkManager.ShmOfferManager shmOfferManager = velnemexSdk.getOfferManager();

            if (shmOfferManager != null) {
                return shmOfferManager
                        .getAllOffersWithoutBarcode(publicOnly)
                        .flatMapObservable((Function<List<ShmOffer>, Observable<ShmOffer>>) Observable::fromIterable);
            } else {
                Log.e(ProductSelectionManager.class.getSimpleName(), "No ShmOfferManager set when getValidOffersWithoutBarcode() is called");
                return Observable.empty();
            }
        })
                .filter(offer -> offer.getSubmissionSettings().isEligibleToMultiSubmit())
                .toList();
    }

    /**
     * Verify if a barcode and barcode type is valid for a given offer.
     * @param barcode
     * @param barcodeFormat
     * @param offer
     * @return the offer if it's a valid match, an empty {@link Observable} if not
     */
    public Observable<ShmOffer> verifyRemote(final String barcode, final BarcodeFormat barcodeFormat, final ShmOffer offer, final boolean publicOnly) {
        // The result emits the given offer once when the server confirms the barcode, and
        // completes empty when the server says false or reports the product as not found.
        return Single
                .defer(() -> {
                    // Only an Id identifier carries the numeric id the verify service needs. Any
                    // other type fails the stream with ShmIllegalIdentifierTypeException before
                    // any network call, because a throw inside defer becomes an onError.
                    if (!(offer.getIdentifier() instanceof ShmIdentifier.Id)) {
                        throw new ShmIllegalIdentifierTypeException(offer.getIdentifier());
                    }
                    // The token is requested only to make sure a login exists. The verify call in
                    // the next flatMap ignores the token value.
                    return mLoginManager.getAccessToken();
                })
                .flatMap(accessToken -> mProductSelectionService.verify(((ShmIdentifier.Id) offer.getIdentifier()).getId(), barcode, barcodeFormat.getServerName(), publicOnly))
                .toObservable()
                .onErrorResumeNext(e -> {
                    // A functional error whose message contains "product_not_found" is treated
                    // like a false answer and yields no offer. Every other error is passed on
                    // unchanged.
                    if (e instanceof ShmFunctionalException && e.getMessage().contains("product_not_found")) {
                        return Observable.empty();
                    } else {
                        return Observable.error(e);
                    }
                })
                .flatMap(isValid -> isValid ? Observable.just(offer) : Observable.empty());

    }
}
