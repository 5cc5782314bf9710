package app.account.presenter.contracts

import app.account.profile.RegisterEntry
import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUiModel
import com.obletix.ciapp.ui.helpers.ProgressState
import y.b.j0.b.g

/**
 * Retry, cancel, close and refresh are Unit signals. Loading is a Boolean. Progress and error
 * state use ProgressState.
 */
interface ShoppingViewModels {
    fun getRetryStream(): g<Unit>
    fun getUserAccountStream(): g<BrowserConfig>
    fun getErrorStateStream(): g<ProgressState>
    fun getUserStateStream(): g<ErrorDialogUiModel>
    fun getTransactionStream(): g<RegisterEntry>
    fun getCancelStream(): g<Unit>
    fun getCloseStream(): g<Unit>
    fun getProgressStream(): g<ProgressState>
    fun getRefreshStream(): g<Unit>
    fun getLoadingStream(): g<Boolean>
}
