/*
 * Declares the offer-query contract of the SDK manager, where each query returns an RxJava Single
 * that emits a list of ShmOffer.
 */
package com.velnemex.sdk.core.model

import com.velnemex.sdk.core.model.sharedentities.ShmOffer
import com.velnemex.sdk.features.scanner.model.BarcodeFormat
import io.reactivex.Single

interface IShmSdkManager {

    interface ShmOfferManager {

        fun getAllOffersNonEligibleToMultiSubmit(): Single<List<ShmOffer>>

        /**
         * Takes the same multiSubmissionEligibleOnly flag as the barcode query.
         */
        fun getAllOffersWithoutBarcode(multiSubmissionEligibleOnly: Boolean): Single<List<ShmOffer>>

        /**
         * Looks offers up by barcode value together with its BarcodeFormat.
         */
        fun getOffersForBarcode(
            barcode: String,
            barcodeFormat: BarcodeFormat,
            multiSubmissionEligibleOnly: Boolean
        ): Single<List<ShmOffer>>
    }
}
