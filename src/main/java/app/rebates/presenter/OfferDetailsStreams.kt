package app.rebates.presenter

import app.ui.components.OfferGridContentUIModel
import app.ui.components.ToolbarUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * The error stream carries the Throwable itself, not a message string; the tap streams carry offer ids.
 */
interface OfferDetailsStreams {
    fun getLoadingStream(): Flowable<Boolean>
    fun getError(): Flowable<Throwable>
    fun getToolbarStream(): Flowable<ToolbarUIModel>
    fun getOfferStream(): Flowable<List<OfferGridContentUIModel>>
    fun getOfferActivationSuccesses(): Flowable<String>
    fun getOfferTapConsumer(): Flowable<String>
}
