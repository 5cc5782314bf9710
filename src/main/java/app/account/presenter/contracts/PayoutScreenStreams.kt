package app.account.presenter.contracts

import com.obletix.ciapp.common.StringSource
import app.account.profile.ScreenItem
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Transactions arrive as a whole list per emission; the toolbar carries currency.
 */
interface PayoutScreenStreams {
    fun getUserAccountStream(): Flowable<BrowserConfig>
    fun getTransactionsStream(): Flowable<List<ScreenItem>>
    fun getMessageStream(): Flowable<StringSource>
    fun getCurrencyStream(): Flowable<ToolbarUIModel>
}
