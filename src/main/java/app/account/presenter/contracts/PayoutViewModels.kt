package app.account.presenter.contracts

import app.account.profile.LoginEntry
import app.resource.ErrorDialogUiModel
import com.obletix.ciapp.ui.helpers.ProgressState
import y.b.j0.b.g

/**
 * Refresh, close, cancel, show and retry are Unit signals. Loading is a Boolean, and progress and
 * error state are ProgressState.
 */
interface PayoutViewModels {
    fun getRefreshStream(): g<Unit>
    fun getLoadingStream(): g<Boolean>
    fun getErrorStateStream(): g<ProgressState>
    fun getCloseStream(): g<Unit>
    fun getUserStateStream(): g<ErrorDialogUiModel>
    fun getCancelStream(): g<Unit>
    fun getProgressStream(): g<ProgressState>
    fun getShowStream(): g<Unit>
    fun getRetryStream(): g<Unit>
    fun getPayoutStream(): g<LoginEntry>
}
