package app.account.presenter.contracts

import app.account.profile.UnlinkPayPalUIModel
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

/**
 * Streams the screen subscribes to for content, navigation, progress, errors and dialogs.
 */
interface UserAuthenticatedStreams {
    val items: Flowable<UnlinkPayPalUIModel>
    val navigation: Flowable<Unit>
    val progress: Flowable<ProgressState>
    val userState: Flowable<ErrorDialogUIModel>
    val dialogs: Flowable<DialogUIModel>
}
