package app.account.presenter.contracts

import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.helpers.ProgressState
import app.account.profile.ForgotPasswordUIModel
import app.resource.ErrorDialogUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Profile outputs: message, forgot-password deep link, error dialog, navigation and progress.
 */
interface ProfileViewModels {
    fun getMessageStream(): Flowable<StringSource>
    fun getDeepLinkStream(): Flowable<ForgotPasswordUIModel>
    fun getUserStream(): Flowable<ErrorDialogUIModel>
    fun getNavigationStream(): Flowable<Unit>
    fun getProgressStream(): Flowable<ProgressState>
}
