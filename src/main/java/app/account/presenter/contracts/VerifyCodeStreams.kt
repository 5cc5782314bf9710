package app.account.presenter.contracts

import com.obletix.ciapp.account.view.VerifyCodeModel
import com.obletix.ciapp.ui.helpers.ProgressState
import app.account.profile.VerifyCodeUIModel
import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUiModel
import y.b.j0.b.g

/**
 * Code, result, error, loading and progress streams. The message stream is only a Unit signal.
 */
interface VerifyCodeStreams {
    fun getCodeStream(): g<VerifyCodeModel>
    fun getUserAccountStream(): g<BrowserConfig>
    fun getMessageStream(): g<Unit>
    fun getUserStateStream(): g<ErrorDialogUiModel>
    fun getResultStream(): g<VerifyCodeUIModel>
    fun getLoadingStream(): g<ProgressState>
    fun getProgressStream(): g<ProgressState>
}
