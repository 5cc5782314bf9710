package app.rebates.presenter

import app.inappbrowser.BrowserConfig
import app.offers.search.ui.SearchListItem
import com.obletix.ciapp.common.StringSource
import io.reactivex.rxjava3.core.Flowable

/**
 * Unit streams such as showMap, signIn and search mark events only; the String streams carry an
 * offer or category id.
 */
interface SearchStreams {
    val cells: Flowable<List<SearchListItem>>
    val tutorialToggle: Flowable<Unit>
    val tutorialHide: Flowable<Unit>
    val errorMessage: Flowable<StringSource>
    val activateOfferTapped: Flowable<String>
    val offerDetailsTapped: Flowable<String>
    val categoryTapped: Flowable<String>
    val showMap: Flowable<Unit>
    val signIn: Flowable<Unit>
    val hideMap: Flowable<Unit>
    val search: Flowable<Unit>
    val learnMore: Flowable<BrowserConfig>
}
