package app.rebates.presenter

import app.offers.search.ui.OffersSearchUIModel
import app.ui.atoms.SearchBarUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * retryTaps carries only Unit, so each emission marks one event, not data.
 */
interface DetailsStreams {
    val title: Flowable<String>
    val body: Flowable<String>
    val content: Flowable<OffersSearchUIModel>
    val searchBar: Flowable<SearchBarUIModel>
    val retryTaps: Flowable<Unit>
}
