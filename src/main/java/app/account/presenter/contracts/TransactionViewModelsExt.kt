package app.account.presenter.contracts

import com.obletix.ciapp.common.StringSource
import app.account.profile.DetailItem
import app.account.profile.ShoppingHistoryMoreInfoUIModel
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import y.b.j0.b.g

/**
 * Transaction details, items and title, with close as a Unit signal and the toolbar carrying
 * currency.
 */
interface TransactionViewModelsExt {
    fun getTransactionStream(): g<ShoppingHistoryMoreInfoUIModel>
    fun getMessageStream(): g<StringSource>
    fun getItemsStream(): g<List<DetailItem>>
    fun getTitleStream(): g<String>
    fun getCurrencyStream(): g<ToolbarUIModel>
    fun getCloseStream(): g<Unit>
    fun getUserAccountStream(): g<BrowserConfig>
}
