package app.account.presenter.contracts

import com.obletix.ciapp.account.view.VerifyCodeModel
import com.obletix.ciapp.ui.helpers.ProgressState
import app.account.profile.VerifyCodeUIModel
import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Code, result, error, loading and progress streams. The message stream is only a Unit signal.
 */
interface VerifyCodeStreams {
    fun getCodeStream(): Flowable<VerifyCodeModel>
    fun getUserAccountStream(): Flowable<BrowserConfig>
    fun getMessageStream(): Flowable<Unit>
    fun getUserStateStream(): Flowable<ErrorDialogUIModel>
    fun getResultStream(): Flowable<VerifyCodeUIModel>
    fun getLoadingStream(): Flowable<ProgressState>
    fun getProgressStream(): Flowable<ProgressState>
}
