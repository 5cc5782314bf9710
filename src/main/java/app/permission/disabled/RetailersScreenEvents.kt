package app.permission.disabled

import app.inappbrowser.BrowserConfig
import app.retailers.ui.RetailerUIModel
import com.obletix.ciapp.common.StringSource
import io.reactivex.rxjava3.core.Flowable

/**
 * Streams of screen changes and user actions. Click streams carry Unit because only the occurrence
 * matters.
 */
interface RetailersScreenEvents {
    val messageChanges: Flowable<String>
    val stringSourceChanges: Flowable<StringSource>
    val linkChanges: Flowable<BrowserConfig>
    val retryClicks: Flowable<Unit>
    val dismissClicks: Flowable<Unit>
    val selectClicks: Flowable<Unit>
    val submitClicks: Flowable<Unit>
    val refreshClicks: Flowable<Unit>
    val backClicks: Flowable<Unit>
    val closeClicks: Flowable<Unit>
    val focusEvents: Flowable<Unit>
    val linkedRetailers: Flowable<List<RetailerUIModel>>
    val titleChanges: Flowable<String>
}
