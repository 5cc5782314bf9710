/*
 * Outputs the submit-receipt view subscribes to: the sheet content plus one Unit event stream per
 * button.
 */
package app.permission.disabled

import app.ui.atoms.BottomSheetUIModel
import io.reactivex.rxjava3.core.Flowable

interface SubmitReceiptStreams {
    val secondaryEvents: Flowable<Unit>
    val content: Flowable<BottomSheetUIModel>
    val closeButtonEvents: Flowable<Unit>
    val primaryEvents: Flowable<Unit>
}
