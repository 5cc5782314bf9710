package app.permission.disabled

import app.ui.atoms.BottomSheetUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Streams the retailer-linked sheet shows: its content and its dismissals.
 */
interface RetailerSearchActions {
    val retailerStream: Flowable<BottomSheetUIModel>
    val dismissEventsObs: Flowable<Unit>
}
