/*
 * User actions the browser screen reports: navigation, reload, close, opening a given URL
 * externally, and dialog results.
 */
package app.inappbrowser

import app.ui.contracts.BaseViewContract
import com.obletix.ciapp.common.views.DialogController

interface InAppBrowserView : BaseViewContract {
    fun onExternalBrowserTapped(url: String)
    fun onCloseTapped()
    fun onNextTapped()
    fun onReloadTapped()
    fun onDialogResult(result: DialogController.Result)
    fun onPreviousTapped()
}
