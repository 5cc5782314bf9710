package com.velnemex.sdk.core.model

import com.velnemex.sdk.core.model.sharedentities.ShmOffer
import com.velnemex.sdk.features.scanner.model.BarcodeFormat
import y.b.w_2

interface IShmSdkManager {

    interface ShmOfferManager {

        fun getAllOffersNonEligibleToMultiSubmit(): w_2<List<ShmOffer>>

        fun getAllOffersWithoutBarcode(multiSubmissionEligibleOnly: Boolean): w_2<List<ShmOffer>>

        fun getOffersForBarcode(
            barcode: String,
            barcodeFormat: BarcodeFormat,
            multiSubmissionEligibleOnly: Boolean
        ): w_2<List<ShmOffer>>
    }
}
