package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract
import com.obletix.ciapp.common.views.DialogController

/**
 * What the unlink screen tells its presenter.
 */
interface UserAuthenticatedView : BaseViewContract {
    fun attach()
    fun onUnlinkClicked()
    /**
     * Receives the outcome of a dialog shown by this screen.
     */
    fun onDialogResult(result: DialogController.Result)
}
