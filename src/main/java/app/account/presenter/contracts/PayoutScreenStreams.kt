package app.account.presenter.contracts

import app.account.profile.ScreenItem
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.common.StringSource
import io.reactivex.rxjava3.core.Flowable

/**
 * The payout history screen's toolbar, its cells as a whole list per emission, banner errors and
 * the contact page to open.
 */
interface PayoutScreenStreams {
    val toolbarModel: Flowable<ToolbarUIModel>
    val sectionItems: Flowable<List<ScreenItem>>
    val errorMessage: Flowable<StringSource>
    val webPage: Flowable<BrowserConfig>
}
