package app.account.presenter.contracts

import app.account.profile.LinkPayPalControllerUIModel
import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

/**
 * The PayPal link form's model, progress, errors, web page to open, and its two endings: linked
 * (dismiss) and later (continue).
 */
interface ProfileEditStreams {
    fun contentStream(): Flowable<LinkPayPalControllerUIModel>
    fun progressStream(): Flowable<ProgressState>
    fun errorStream(): Flowable<ErrorDialogUIModel>
    fun webPageStream(): Flowable<BrowserConfig>
    fun dismissStream(): Flowable<Unit>
    fun continueStream(): Flowable<Unit>
}
