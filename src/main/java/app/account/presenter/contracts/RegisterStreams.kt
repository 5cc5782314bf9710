package app.account.presenter.contracts

import com.obletix.ciapp.ui.helpers.ProgressState
import app.account.profile.LoginUIModel
import app.resource.ErrorDialogUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Form, error-dialog, close and progress streams, plus messages as plain strings.
 */
interface RegisterStreams {
    fun getFormStream(): Flowable<LoginUIModel>
    fun getUserStateStream(): Flowable<ErrorDialogUIModel>
    fun getCloseStream(): Flowable<Unit>
    fun getProgressStream(): Flowable<ProgressState>
    fun getMessageStream(): Flowable<String>
}
