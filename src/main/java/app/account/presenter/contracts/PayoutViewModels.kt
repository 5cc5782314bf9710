package app.account.presenter.contracts

import app.account.profile.LoginEntry
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

/**
 * Refresh, close, cancel, show and retry are Unit signals. Loading is a Boolean, and progress and
 * error state are ProgressState.
 */
interface PayoutViewModels {
    fun getRefreshStream(): Flowable<Unit>
    fun getLoadingStream(): Flowable<Boolean>
    fun getErrorStateStream(): Flowable<ProgressState>
    fun getCloseStream(): Flowable<Unit>
    fun getUserStateStream(): Flowable<ErrorDialogUIModel>
    fun getCancelStream(): Flowable<Unit>
    fun getProgressStream(): Flowable<ProgressState>
    fun getShowStream(): Flowable<Unit>
    fun getRetryStream(): Flowable<Unit>
    fun getPayoutStream(): Flowable<LoginEntry>
}
