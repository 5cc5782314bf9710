package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract
import com.obletix.ciapp.common.views.DialogController

/**
 * What the receipt detail screen and its cells tell the presenter.
 */
interface DialogView : BaseViewContract {
    fun viewLoaded()
    fun onDialogResult(result: DialogController.Result)
    fun resubmitReceiptTapped()
    fun contactCustomerCareTapped()
}
