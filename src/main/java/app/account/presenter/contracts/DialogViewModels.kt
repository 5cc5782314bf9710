package app.account.presenter.contracts

import app.account.profile.ListItem
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.redeem.helpers.VelnemexSDKHelperContract
import io.reactivex.rxjava3.core.Flowable

/**
 * Resubmission carries the submission id, the user's token and a mode together. Sections arrive
 * as a whole list per emission.
 */
interface DialogViewModels {
    fun toolbarModel(): Flowable<ToolbarUIModel>
    fun sections(): Flowable<List<ListItem>>
    fun dialogModel(): Flowable<DialogUIModel>
    fun offerId(): Flowable<String>
    fun webPage(): Flowable<BrowserConfig>
    fun gotoResubmission(): Flowable<Triple<Int?, String?, VelnemexSDKHelperContract.ResubmissionMode>>
}
