package app.permission.disabled

import app.ui.atoms.BottomSheetUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Streams the prompt view subscribes to: its content, link taps and dismissals.
 */
interface PermissionPromptState {
    val retailerStream: Flowable<BottomSheetUIModel>
    val linkButtonEventsObs: Flowable<Unit>
    val dismissEventsObs: Flowable<Unit>
}
