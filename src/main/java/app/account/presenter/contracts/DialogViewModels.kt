package app.account.presenter.contracts

import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.redeem.helpers.VelnemexSDKHelperContract
import app.account.profile.ListItem
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Resubmission carries an Int, a String and a mode together. Transactions arrive as a whole list
 * per emission.
 */
interface DialogViewModels {
    fun getMessageStream(): Flowable<String>
    fun getCurrencyStream(): Flowable<ToolbarUIModel>
    fun getUserAccountStream(): Flowable<BrowserConfig>
    fun getResubmissionStream(): Flowable<Triple<Int, String, VelnemexSDKHelperContract.ResubmissionMode>>
    fun getDialogStream(): Flowable<DialogUIModel>
    fun getTransactionsStream(): Flowable<List<ListItem>>
}
