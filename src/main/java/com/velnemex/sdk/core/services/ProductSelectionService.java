package com.velnemex.sdk.core.services;

import com.velnemex.sdk.core.model.scan.ProductSelectionRequest;
import com.velnemex.sdk.core.services.api.AuthenticatedApi;

import io.reactivex.Single;

public class ProductSelectionService {
    public AuthenticatedApi mAuthenticatedApi;

    public ProductSelectionService() {
        mAuthenticatedApi = RestClient.INSTANCE.createAuthenticatedApi(AuthenticatedApi.class, false);
    }

    /**
     * True when the server finds at least one product of the offer for the barcode.
     */
    public Single<Boolean> verify(int offerId, String barcode, String barcodeType, boolean inSubmission) {
        return mAuthenticatedApi.verifyProduct(offerId, inSubmission, new ProductSelectionRequest(barcode, barcodeType, null))
                .map(products -> !products.isEmpty());
    }
}
