/*
 * Streams for bottom sheet models and navigation signals that carry only Unit.
 */
package app.permission.disabled

import app.ui.atoms.BottomSheetUIModel
import io.reactivex.rxjava3.core.Flowable

interface RetailerEvents {
    val cartEvents: Flowable<BottomSheetUIModel>
    val navigationEvents: Flowable<Unit>
}
