package app.account.presenter.contracts

import com.obletix.ciapp.ui.helpers.ProgressState
import app.account.profile.LoginUIModel
import app.resource.ErrorDialogUiModel
import y.b.j0.b.g

/**
 * Form, error-dialog, close and progress streams, plus messages as plain strings.
 */
interface RegisterStreams {
    fun getFormStream(): g<LoginUIModel>
    fun getUserStateStream(): g<ErrorDialogUiModel>
    fun getCloseStream(): g<Unit>
    fun getProgressStream(): g<ProgressState>
    fun getMessageStream(): g<String>
}
