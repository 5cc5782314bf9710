package app.rebates.presenter

import app.inappbrowser.BrowserConfig
import app.offers.search.ui.SearchListItem
import com.obletix.ciapp.common.StringSource
import io.reactivex.rxjava3.core.Flowable

/**
 * Unit streams such as mapOpened, retryTaps and filterTaps mark events only. resultCount arrives
 * already formatted as text.
 */
interface SearchStreams {
    val listItems: Flowable<List<SearchListItem>>
    val mapOpened: Flowable<Unit>
    val mapClosed: Flowable<Unit>
    val emptyMessage: Flowable<StringSource>
    val retryTaps: Flowable<Unit>
    val browserConfig: Flowable<BrowserConfig>
    val searchText: Flowable<String>
    val searchHint: Flowable<String>

    /**
     * Emits when the user clears the search text.
     */
    val searchCleared: Flowable<Unit>
    val resultCount: Flowable<String>
    val categoryTaps: Flowable<Unit>
    val filterTaps: Flowable<Unit>
}
