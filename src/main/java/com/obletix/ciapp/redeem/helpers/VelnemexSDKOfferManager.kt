/*
 * Supplies the receipt SDK's OfferSubmitter with the app's activated offers. Each query takes the
 * first offer list from RetailerApi, keeps the offers redeemable at the retailer recorded by
 * submitOffer, converts them with toShmOffer and returns an RxJava 2 Single. The filter reads the
 * stored id only when offers arrive, so submitOffer has to be called first for filtering to use
 * it. The full lookup turns every failure into an empty list, while the barcode lookup fails with
 * a user-facing message.
 */
package com.obletix.ciapp.redeem.helpers

import android.content.Context
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.extensions.presentableErrorMessage
import com.obletix.ciapp.rebates.model.OfferModel
import com.velnemex.sdk.core.model.sharedentities.ShmOffer
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionConfiguration
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionMethod
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionScanInformation
import com.velnemex.sdk.core.model.sharedentities.offer.ShmScanMatchingMethod
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionSettings
import com.velnemex.sdk.features.scanner.model.BarcodeFormat
import app.ui.text.resolveText
import app.redeem.domain.RetailerApi
import app.velnemex.submit.OfferSubmitter
import io.reactivex.Single
import io.reactivex.rxjava3.core.Observable
import org.koin.core.context.KoinContextHandler

class VelnemexSDKOfferManager(private val appContext: Context) : OfferSubmitter {

    private val offerRepository: RetailerApi by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<RetailerApi>() }

    /**
     * Set by submitOffer and read in each query's filter step when the data arrives, so a
     * submitOffer call made while a query is still waiting also affects that query.
     */
    private var retailerId: String? = null

    override fun getAllOffersNonEligibleToMultiSubmit(): Single<List<ShmOffer>> = Single.just(listOf())

    override fun submitOffer(retailerId: String?) {
        this.retailerId = retailerId
    }

    /**
     * Only the first emitted list is filtered and converted. Any error, including a retailer
     * mismatch thrown by the filter, becomes an empty list, and a stream that completes without
     * items also yields an empty list.
     */
    override fun getAllOffersWithoutBarcode(forceToRefresh: Boolean): Single<List<ShmOffer>> {
        return offerRepository.getOffers()
            .take(1)
            .map { offers -> filterOffersByRetailer(offers, retailerId) }
            .map(OfferModelListMapper)
            .onErrorReturnItem(listOf())
            .single(listOf())
            // The Velnemex SDK expects an RxJava 2 Single
            .toDeferredSingle()
    }

    /**
     * Loading states emit nothing, so take(1) keeps the first Success, Obsolete or Error. A filter
     * mismatch or a repository error reaches the SDK as an Error that carries the presentable
     * message, resolved to text with the app context.
     */
    override fun getOffersForBarcode(barcode: String, barcodeFormat: BarcodeFormat, forceToRefresh: Boolean): Single<List<ShmOffer>> {
        return offerRepository.getOffers(barcode)
            .flatMap(ResultToSingleMapper)
            .take(1)
            .map { offers -> filterOffersByRetailer(offers, retailerId) }
            .map(BarcodeOfferListMapper)
            .onErrorResumeNext {
                val error = resolveText(it.presentableErrorMessage(), appContext)
                Observable.error(Error(error))
            }
            .single(listOf())
            .toDeferredSingle()
    }

    // Keeps the offers redeemable at the given retailer; fails when none of a non-empty list is.
    private fun filterOffersByRetailer(offers: List<OfferModel>, retailerId: String?): List<OfferModel> {
        val filtered = offers.filter {
            when {
                // Inclusion wins. An offer that lists retailer A as both included and excluded is
                // kept at A, because the excluded list is only checked when the included list is
                // empty.
                it.includedRetailers.isNotEmpty() -> {
                    val included = it.includedRetailers.map { it.id }
                    included.contains(retailerId)
                }
                it.excludedRetailers.isNotEmpty() -> {
                    val excluded = it.excludedRetailers.map { it.id }
                    excluded.contains(retailerId).not()
                }
                else -> true
            }
        }
        // An empty input returns empty without throwing, so the error is raised only when real
        // offers all fail the filter.
        if (offers.isNotEmpty() && filtered.isEmpty()) {
            throw AppException.OfferNotRedeemableAtThisRetailer
        }
        return filtered
    }
}

/** The SDK takes RxJava 2 Singles: each subscription subscribes to this RxJava 3 Single anew. */
private fun <T : Any> io.reactivex.rxjava3.core.Single<T>.toDeferredSingle(): Single<T> = Single.create { emitter ->
    val disposable = subscribe(emitter::onSuccess, emitter::tryOnError)
    // Disposing the RxJava 2 subscription disposes the inner one. tryOnError drops an error that
    // arrives after disposal instead of passing it to the global error handler.
    emitter.setCancellable(disposable::dispose)
}

/**
 * An offer as the receipt SDK shows it, identified by its campaign id. Its products are found by
 * barcode scan (getOffersForBarcode), the items to buy are its purchase condition's quantity (one
 * for an amount), and every offer handed over may be submitted with others
 * (getAllOffersNonEligibleToMultiSubmit gives none).
 */
internal fun OfferModel.toShmOffer(): ShmOffer = ShmOffer(omsCid).apply {
    mTitle = productName
    mDescription = description
    mImageUrl = productImageUrl
    mRebateSummary = savingsSummary
    // A Quantity condition of 3 gives 3 items, and any other condition gives 1.
    val items = (purchaseCondition as? OfferModel.PurchaseCondition.Quantity)?.quantity ?: 1
    // The last argument is true only for Continuity offers.
    val selection = ShmProductSelectionConfiguration(ShmProductSelectionMethod.SCAN, items, items, items, null, type is OfferModel.OfferType.Continuity)
    selection.mScan = ShmProductSelectionScanInformation(null, ShmScanMatchingMethod.EXACT, false)
    mSubmissionSettings = ShmSubmissionSettings(true, selection, null)
}
