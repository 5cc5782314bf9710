/*
 * Turns one scanned barcode into one OfferScanResult. Offers are fetched for the code and narrowed
 * to inputOffer when it is set. Remote offers are verified, scans are tracked, and when
 * inSubmissionProcess is true the offers are split by receipt mode. Every error along the chain,
 * including mode mismatches thrown from the list step, becomes an ERROR or WRONG_MODE result with
 * an empty offer list. inputOffer and inMultiSubmit are read while the chain runs, so they must be
 * set before subscribing.
 */
package com.velnemex.sdk.features.scanner.presenter

import android.util.Log
import com.velnemex.sdk.R
import com.velnemex.sdk.SharedApplication
import com.velnemex.sdk.VelnemexSdk
import com.velnemex.sdk.core.managers.ProductSelectionManager
import com.velnemex.sdk.core.managers.TrackingManager
import com.velnemex.sdk.core.model.scan.OfferScanResult
import com.velnemex.sdk.core.model.scan.ScanResultState
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier
import com.velnemex.sdk.core.model.sharedentities.ShmOffer
import com.velnemex.sdk.core.model.sharedentities.ShmOfferDontNeedReceiptException
import com.velnemex.sdk.core.model.sharedentities.ShmOfferNeedReceiptException
import com.velnemex.sdk.core.model.sharedentities.ShmVerifyRemoteFailedException
import com.velnemex.sdk.features.scanner.model.BarcodeFormat
import com.velnemex.sdk.features.scanner.presenter.iview.IScannerView
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

/**
 * inSubmissionProcess is fixed for the presenter's life; when true it turns off scan tracking and
 * turns on the receipt-mode split.
 */
class OfferScannerPresenter(view: IScannerView, private val inSubmissionProcess: Boolean) : ScannerPresenter<OfferScanResult>(view) {

    private val productSelectionManager: ProductSelectionManager = ProductSelectionManager()
    private val trackingManager: TrackingManager = TrackingManager()
    var inputOffer: ShmOffer? = null
    var inMultiSubmit = false

    override fun verifyBarcode(barcodeScanned: String, barcodeFormat: BarcodeFormat): Observable<OfferScanResult> {
        // Fetching runs on the io scheduler; when inputOffer is set, offers with another
        // identifier are dropped, so scanning a different offer's product ends with an empty list.
        return productSelectionManager
                .getOffersForBarcode(barcodeScanned, barcodeFormat, inSubmissionProcess)
                .subscribeOn(Schedulers.io())
                .filter(Predicate<ShmOffer> { offer -> this.inputOffer == null || this.inputOffer?.identifier == offer.identifier })
                .flatMap({ offer ->
                    if (offer.isRemote) {
                        // Remote offers are verified in parallel with no concurrency limit; any
                        // failure becomes ShmVerifyRemoteFailedException, and since errors are not
                        // delayed, the first one cancels the rest and toList may see offers in
                        // completion order.
                        productSelectionManager.verifyRemote(barcodeScanned, barcodeFormat, offer, inSubmissionProcess)
                                .onErrorResumeNext(Function<Throwable, ObservableSource<ShmOffer>> { Observable.error(ShmVerifyRemoteFailedException()) })
                    } else {
                        Observable.just(offer)
                    }
                }, false, Int.MAX_VALUE)
                .doOnNext(Consumer<ShmOffer> { offer ->
                    val offerId = offer.identifier
                    // Only local offers with a ShmIdentifier.Id are tracked, and only outside
                    // submission.
                    if (!inSubmissionProcess && !offer.isRemote && offerId is ShmIdentifier.Id) {
                        trackingManager.trackScanEvent(offerId.id, offer.getProduct(barcodeScanned).id.toInt(), barcodeScanned, barcodeFormat.serverName)
                    }
                })
                .toList()
                .map { offers->
                    var eligibleOffers = offers
                    if (inSubmissionProcess) {
                        // The fold splits offers in one pass by isEligibleToMultiSubmit; outside
                        // submission this is skipped and every offer stays eligible.
                        val (multiSubmitOffers, monoSubmitOffers) = offers.fold(
                                Pair<MutableList<ShmOffer>, MutableList<ShmOffer>>(mutableListOf(), mutableListOf()),
                                { (multiSubmitOffers, monoSubmitOffers), offer ->

                                    when {
                                        offer.submissionSettings.isEligibleToMultiSubmit -> {
                                            multiSubmitOffers.add(offer)
                                        }
                                        else -> {
                                            monoSubmitOffers.add(offer)
                                        }
                                    }

                                    Pair(multiSubmitOffers, monoSubmitOffers)
                                })

                        when {
                            inMultiSubmit -> {
                                eligibleOffers = when {
                                    // For [A multi, B mono], multi mode keeps [A]; for [B] alone
                                    // it throws, which the error handler turns into WRONG_MODE; an
                                    // empty list passes through empty.
                                    multiSubmitOffers.isEmpty() && monoSubmitOffers.isNotEmpty() -> throw ShmOfferDontNeedReceiptException()
                                    else -> multiSubmitOffers
                                }
                            }
                            else -> {
                                // Mono mode leaves the list whole, so [A multi, B mono] stays [A,
                                // B]; only a list made entirely of multi-submit offers is
                                // rejected.
                                if (monoSubmitOffers.isEmpty() && multiSubmitOffers.isNotEmpty()) {
                                    throw ShmOfferNeedReceiptException()
                                }
                            }
                        }
                    }

                    eligibleOffers
                }
                .flatMap ( { eligibleOffers ->
                    val singleError = Single.defer {
                        // The message is built lazily for every list, even one with offers; the
                        // first matching branch wins: inputOffer, then multi mode, then the offer
                        // manager lookup.
                        val appContext = SharedApplication.getInstance().applicationContext
                        when {
                            inputOffer != null -> {
                                val adjustedMessage = inputOffer?.customScanErrorMessage
                                Single.just(
                                        adjustedMessage
                                                ?: appContext.getString(R.string.shm_submission_scan_fail_mono_other_offer)
                                )
                            }
                            this.inMultiSubmit -> {
                                Single.just(appContext.getString(R.string.shm_submission_scan_fail_multi_unkown_offer))
                            }
                            else -> {
                                val application = VelnemexSdk.getInstance() as VelnemexSdk
                                val offerManager = application.offerManager
                                // The custom message is used only when exactly one
                                // non-multi-submit offer exists and that message is non-null;
                                // otherwise the default label is used.
                                if (offerManager != null) {
                                    offerManager
                                            .getAllOffersNonEligibleToMultiSubmit()
                                            .map { offers ->
                                                (if (offers.size == 1) offers else null)
                                                        ?.let { it[0].customScanErrorMessage }
                                                        ?: appContext.getString(R.string.shm_submission_scan_fail_no_receipt_offer_default_label)
                                            }

                                } else {
                                    // After logging, the default label is still returned, so a
                                    // missing manager does not fail the scan.
                                    Log.e(OfferScannerPresenter::class.simpleName, "No ShmOfferManager set when verifyBarcode() is called")
                                    Single.just(appContext.getString(R.string.shm_submission_scan_fail_no_receipt_offer_default_label))
                                }
                            }
                        }
                    }

                    singleError
                            .map { message ->
                                OfferScanResult(
                                        when {
                                            // State depends only on emptiness: an empty list gives
                                            // ERROR with the message chosen above.
                                            eligibleOffers.isEmpty() -> { ScanResultState.ERROR }
                                            else -> ScanResultState.SUCCESS
                                        },
                                        barcodeScanned,
                                        barcodeFormat,
                                        eligibleOffers,
                                        message
                                )
                            }
                })
                .onErrorResumeNext { exception ->
                    val appContext = SharedApplication.getInstance().applicationContext
                    // This handler catches errors from every earlier step, including fetching, the
                    // mode checks and the message lookup.
                    val state: ScanResultState
                    val message: String

                    when (exception) {
                        is ShmVerifyRemoteFailedException -> {
                            state = ScanResultState.ERROR
                            message = appContext.getString(R.string.shm_common_error_verify_remote_failed_label)
                        }
                        is ShmOfferNeedReceiptException -> {
                            // The receipt-needed message takes the camera-receipt button label as
                            // its format argument.
                            state = ScanResultState.WRONG_MODE
                            message = appContext.getString(
                                    R.string.shm_submission_scan_fail_receipt_needed,
                                    appContext.getString(R.string.shm_submit_interstitial_with_camera_receipt_button)
                            )
                        }
                        is ShmOfferDontNeedReceiptException -> {
                            state = ScanResultState.WRONG_MODE
                            message = appContext.getString(R.string.shm_submit_interstitial_without_receipt_button)
                        }
                        else -> {
                            state = ScanResultState.ERROR
                            // Any other error shows its own message, or the literal "Error" when
                            // it has none.
                            message = exception.message ?: "Error"
                        }
                    }

                    // Error results always carry an empty offer list, so the returned Observable
                    // emits one result and completes instead of failing.
                    Single.just(
                            OfferScanResult(
                                    state,
                                    barcodeScanned,
                                    barcodeFormat,
                                    ArrayList(),
                                    message
                            )
                    )
                }
                .toObservable()
    }
}
