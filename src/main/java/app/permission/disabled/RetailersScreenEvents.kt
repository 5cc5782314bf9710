package app.permission.disabled

import app.inappbrowser.BrowserConfig
import app.retailers.ui.RetailerUIModel
import com.obletix.ciapp.common.StringSource
import y.b.j0.b.g

/**
 * Streams of screen changes and user actions. Click streams carry Unit because only the occurrence
 * matters.
 */
interface RetailersScreenEvents {
    val messageChanges: g<String>
    val stringSourceChanges: g<StringSource>
    val linkChanges: g<BrowserConfig>
    val retryClicks: g<Unit>
    val dismissClicks: g<Unit>
    val selectClicks: g<Unit>
    val submitClicks: g<Unit>
    val refreshClicks: g<Unit>
    val backClicks: g<Unit>
    val closeClicks: g<Unit>
    val focusEvents: g<Unit>
    val linkedRetailers: g<List<RetailerUIModel>>
    val titleChanges: g<String>
}
