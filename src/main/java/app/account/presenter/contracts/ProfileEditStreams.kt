package app.account.presenter.contracts

import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import app.account.profile.LinkPayPalControllerUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Cancel and save are Unit signals. Field, user, error and progress streams carry their models.
 */
interface ProfileEditStreams {
    fun getCancelStream(): Flowable<Unit>
    fun getUserStateStream(): Flowable<ErrorDialogUIModel>
    fun getProgressStream(): Flowable<ProgressState>
    fun getSaveStream(): Flowable<Unit>
    fun getUserStream(): Flowable<BrowserConfig>
    fun getFieldStream(): Flowable<LinkPayPalControllerUIModel>
}
