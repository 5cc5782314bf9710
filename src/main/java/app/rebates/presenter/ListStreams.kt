package app.rebates.presenter

import app.offers.search.ui.ButtonUIModel
import app.offers.search.ui.DetailSection
import y.b.j0.b.g

/**
 * refreshes emits Unit, so only the timing of each emission matters.
 */
interface ListStreams {
    val title: g<String>
    val sections: g<List<DetailSection>>
    val refreshes: g<Unit>
    val button: g<ButtonUIModel>
}
