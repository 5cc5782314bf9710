package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract
import com.obletix.ciapp.common.views.DialogController

/**
 * View side of the screen shown after authentication.
 */
interface UserAuthenticatedView : BaseViewContract {
    /**
     * Receives the outcome of a dialog shown by this screen.
     */
    fun onResult(result: DialogController.Result)
    fun navigateBack()
}
