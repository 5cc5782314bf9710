package app.account.presenter.contracts

import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.helpers.ProgressState
import app.account.profile.ForgotPasswordUIModel
import app.resource.ErrorDialogUiModel
import y.b.j0.b.g

/**
 * Profile outputs: message, forgot-password deep link, error dialog, navigation and progress.
 */
interface ProfileViewModels {
    fun getMessageStream(): g<StringSource>
    fun getDeepLinkStream(): g<ForgotPasswordUIModel>
    fun getUserStream(): g<ErrorDialogUiModel>
    fun getNavigationStream(): g<Unit>
    fun getProgressStream(): g<ProgressState>
}
