package app.rebates.presenter

import app.ui.components.OfferGridContentUIModel
import app.ui.components.ToolbarUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * The error stream carries the Throwable itself, not a message string.
 */
interface OfferDetailsStreams {
    val loading: Flowable<Boolean>
    val error: Flowable<Throwable>
    val toolbar: Flowable<ToolbarUIModel>
    val title: Flowable<String>
    val subtitle: Flowable<String>
    val offers: Flowable<List<OfferGridContentUIModel>>
}
