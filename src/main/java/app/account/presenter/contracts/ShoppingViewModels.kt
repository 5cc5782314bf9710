package app.account.presenter.contracts

import app.account.profile.RegisterEntry
import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

/**
 * Retry, cancel, close and refresh are Unit signals. Loading is a Boolean. Progress and error
 * state use ProgressState.
 */
interface ShoppingViewModels {
    fun getRetryStream(): Flowable<Unit>
    fun getUserAccountStream(): Flowable<BrowserConfig>
    fun getErrorStateStream(): Flowable<ProgressState>
    fun getUserStateStream(): Flowable<ErrorDialogUIModel>
    fun getTransactionStream(): Flowable<RegisterEntry>
    fun getCancelStream(): Flowable<Unit>
    fun getCloseStream(): Flowable<Unit>
    fun getProgressStream(): Flowable<ProgressState>
    fun getRefreshStream(): Flowable<Unit>
    fun getLoadingStream(): Flowable<Boolean>
}
