/*
 * Streams a view observes: one sheet model plus settings and close tap events.
 */
package app.permission.disabled

import app.ui.atoms.BottomSheetUIModel
import io.reactivex.rxjava3.core.Flowable

interface SystemLevelDisabledState {
    val content: Flowable<BottomSheetUIModel>
    val settingsTaps: Flowable<Unit>
    val closeTaps: Flowable<Unit>
}
