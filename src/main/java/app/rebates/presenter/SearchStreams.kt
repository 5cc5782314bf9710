package app.rebates.presenter

import app.inappbrowser.BrowserConfig
import app.offers.search.ui.SearchListItem
import com.obletix.ciapp.common.StringSource
import y.b.j0.b.g

/**
 * Unit streams such as mapOpened, retryTaps and filterTaps mark events only. resultCount arrives
 * already formatted as text.
 */
interface SearchStreams {
    val listItems: g<List<SearchListItem>>
    val mapOpened: g<Unit>
    val mapClosed: g<Unit>
    val emptyMessage: g<StringSource>
    val retryTaps: g<Unit>
    val browserConfig: g<BrowserConfig>
    val searchText: g<String>
    val searchHint: g<String>

    /**
     * Emits when the user clears the search text.
     */
    val searchCleared: g<Unit>
    val resultCount: g<String>
    val categoryTaps: g<Unit>
    val filterTaps: g<Unit>
}
