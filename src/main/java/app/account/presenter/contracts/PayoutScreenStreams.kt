package app.account.presenter.contracts

import com.obletix.ciapp.common.StringSource
import app.account.profile.ScreenItem
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import y.b.j0.b.g

/**
 * Transactions arrive as a whole list per emission; the toolbar carries currency.
 */
interface PayoutScreenStreams {
    fun getUserAccountStream(): g<BrowserConfig>
    fun getTransactionsStream(): g<List<ScreenItem>>
    fun getMessageStream(): g<StringSource>
    fun getCurrencyStream(): g<ToolbarUIModel>
}
