package app.account.presenter.contracts

import app.account.profile.UnlinkPayPalUIModel
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

/**
 * Streams the screen subscribes to for content, navigation, progress, user state and dialogs.
 */
interface UserAuthenticatedStreams {
    fun items(): Flowable<UnlinkPayPalUIModel>
    fun navigation(): Flowable<Unit>
    fun progress(): Flowable<ProgressState>
    fun userState(): Flowable<ErrorDialogUIModel?>
    fun dialogs(): Flowable<DialogUIModel>
}
