package app.account.presenter.contracts

import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.redeem.helpers.VelnemexSDKHelperContract
import app.account.profile.ListItem
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import y.b.j0.b.g

/**
 * Resubmission carries an Int, a String and a mode together. Transactions arrive as a whole list
 * per emission.
 */
interface DialogViewModels {
    fun getMessageStream(): g<String>
    fun getCurrencyStream(): g<ToolbarUIModel>
    fun getUserAccountStream(): g<BrowserConfig>
    fun getResubmissionStream(): g<Triple<Int, String, VelnemexSDKHelperContract.ResubmissionMode>>
    fun getDialogStream(): g<DialogUIModel>
    fun getTransactionsStream(): g<List<ListItem>>
}
