package app.account.presenter.contracts

import com.obletix.ciapp.common.views.DialogController
import app.ui.contracts.BaseViewContract

interface DialogView : BaseViewContract {
    /**
     * Accepts a null result.
     */
    fun showResult(result: DialogController.Result?)
    fun showConfirm()
    fun showDismiss()
}
