package app.account.presenter.contracts

import app.account.profile.RequestCodeUIModel
import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.account.view.VerifyCodeModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

/**
 * The request-code screen's model, each request's progress, errors, the code request that
 * succeeded, close and the web pages to open.
 */
interface VerifyCodeStreams {
    val uiModel: Flowable<RequestCodeUIModel>
    val sendSmsProgress: Flowable<ProgressState>
    val receiveCallProgress: Flowable<ProgressState>
    val dialogModel: Flowable<ErrorDialogUIModel>
    val verifyCodeModel: Flowable<VerifyCodeModel>
    val closeRequests: Flowable<Unit>
    val termsOfUseClicks: Flowable<BrowserConfig>
}
