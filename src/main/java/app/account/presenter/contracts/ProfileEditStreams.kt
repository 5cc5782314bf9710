package app.account.presenter.contracts

import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUiModel
import com.obletix.ciapp.ui.helpers.ProgressState
import app.account.profile.LinkPayPalControllerUIModel
import y.b.j0.b.g

/**
 * Cancel and save are Unit signals. Field, user, error and progress streams carry their models.
 */
interface ProfileEditStreams {
    fun getCancelStream(): g<Unit>
    fun getUserStateStream(): g<ErrorDialogUiModel>
    fun getProgressStream(): g<ProgressState>
    fun getSaveStream(): g<Unit>
    fun getUserStream(): g<BrowserConfig>
    fun getFieldStream(): g<LinkPayPalControllerUIModel>
}
