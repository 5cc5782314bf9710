package app.account.presenter.contracts

import com.obletix.ciapp.account.model.ProfileScreen
import app.inappbrowser.BrowserConfig
import app.ui.contracts.ViewOwner

/**
 * Extends ViewOwner rather than BaseViewContract, unlike most views here.
 */
interface ProfileScreenView : ViewOwner {
    fun showPhotoPicker()
    fun showEditDialog()
    fun showError()
    fun showScreen(screen: ProfileScreen)
    fun showTitle(title: String)
    fun showUserAccount(config: BrowserConfig)
}
