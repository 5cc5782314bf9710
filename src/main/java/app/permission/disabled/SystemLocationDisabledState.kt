package app.permission.disabled

import app.ui.atoms.SearchBarUIModel
import app.retailers.ui.RetailersSearchUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Streams for the system location screen: texts, navigation, retry taps and steps.
 */
interface SystemLocationDisabledState {
    val navigation: Flowable<RetailersSearchUIModel>
    val subtitle: Flowable<String>
    val title: Flowable<String>
    val retryEvents: Flowable<Unit>
    val steps: Flowable<SearchBarUIModel>
}
