package app.rebates.presenter

import app.offers.search.ui.OffersSearchUIModel
import app.ui.atoms.SearchBarUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * clearSearchEvents carries only Unit, so each emission marks one event; the offer streams carry ids.
 */
interface DetailsStreams {
    val searchBarModel: Flowable<SearchBarUIModel>
    val matchingOffersStream: Flowable<OffersSearchUIModel>
    val clearSearchEvents: Flowable<Unit>
    val offerTappedStream: Flowable<String>
    val activateOfferStream: Flowable<String>
}
