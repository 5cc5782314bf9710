package app.account.presenter.contracts

import app.account.profile.ForgotPasswordUIModel
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

/**
 * Forgot-password outputs: success message, screen model, error dialog, back navigation and
 * progress.
 */
interface ProfileViewModels {
    val messageStream: Flowable<StringSource>
    val deepLinkStream: Flowable<ForgotPasswordUIModel>
    val userStream: Flowable<ErrorDialogUIModel>
    val navigationStream: Flowable<Unit>
    val progressStream: Flowable<ProgressState>
}
