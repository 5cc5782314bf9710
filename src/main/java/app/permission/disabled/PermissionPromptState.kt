package app.permission.disabled

import app.ui.atoms.BottomSheetUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Streams the prompt view subscribes to: content, close taps and subtitle.
 */
interface PermissionPromptState {
    val content: Flowable<BottomSheetUIModel>
    val closeTaps: Flowable<Unit>
    val subtitle: Flowable<Unit>
}
