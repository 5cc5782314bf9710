package app.permission.disabled

import app.ui.atoms.SearchBarUIModel
import app.retailers.ui.RetailersSearchUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Streams for the retailer search screen: its content, link-card and submit-receipt taps (each
 * carrying the retailer's id), close taps and the search bar.
 */
interface SystemLocationDisabledState {
    val content: Flowable<RetailersSearchUIModel>
    val linkCardTapped: Flowable<String>
    val submitReceiptTapped: Flowable<String>
    val closeTaps: Flowable<Unit>
    val searchBar: Flowable<SearchBarUIModel>
}
