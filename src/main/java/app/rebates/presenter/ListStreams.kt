package app.rebates.presenter

import app.offers.search.ui.ButtonUIModel
import app.offers.search.ui.DetailSection
import io.reactivex.rxjava3.core.Flowable

/**
 * refreshes emits Unit, so only the timing of each emission matters.
 */
interface ListStreams {
    val title: Flowable<String>
    val sections: Flowable<List<DetailSection>>
    val refreshes: Flowable<Unit>
    val button: Flowable<ButtonUIModel>
}
