package app.rebates.presenter

import app.offers.search.ui.OffersSearchUIModel
import app.ui.atoms.SearchBarUIModel
import y.b.j0.b.g

/**
 * retryTaps carries only Unit, so each emission marks one event, not data.
 */
interface DetailsStreams {
    val title: g<String>
    val body: g<String>
    val content: g<OffersSearchUIModel>
    val searchBar: g<SearchBarUIModel>
    val retryTaps: g<Unit>
}
