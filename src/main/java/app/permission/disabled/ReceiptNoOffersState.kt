/*
 * Streams a view observes: the sheet model plus close and primary-button taps.
 */
package app.permission.disabled

import app.ui.atoms.BottomSheetUIModel
import io.reactivex.rxjava3.core.Flowable

interface ReceiptNoOffersState {
    val content: Flowable<BottomSheetUIModel>
    val closeTaps: Flowable<Unit>
    val primaryButtonTaps: Flowable<Unit>
}
