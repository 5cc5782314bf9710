package app.rebates.presenter

import app.offers.search.ui.ButtonUIModel
import app.offers.search.ui.DetailSection
import io.reactivex.rxjava3.core.Flowable

/**
 * dismissEvents emits Unit, so only the timing of each emission matters; activation events carry
 * the offer id.
 */
interface ListStreams {
    fun getSectionsStream(): Flowable<List<DetailSection>>
    fun getButtonStream(): Flowable<ButtonUIModel>
    fun getActivationEvents(): Flowable<String>
    fun getDismissEvents(): Flowable<Unit>
}
