package app.inappbrowser

import app.ui.contracts.BaseViewContract
import com.obletix.ciapp.common.views.DialogController

interface InAppBrowserView : BaseViewContract {
    fun showMessage(message: String)
    fun showError()
    fun showLoading()
    fun onNavigateBack()
    fun onDialogResult(result: DialogController.Result)
    fun dismiss()
}
