/*
 * TransactionBundle exposes these for the shopping history screen, with items arriving as a whole
 * list per emission.
 */
package app.account.presenter.contracts

import com.obletix.ciapp.common.StringSource
import app.account.profile.DetailItem
import app.account.profile.ShoppingHistoryMoreInfoUIModel
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import io.reactivex.rxjava3.core.Flowable

interface TransactionViewModelsExt {
    fun getTransactionStream(): Flowable<ShoppingHistoryMoreInfoUIModel>
    fun getMessageStream(): Flowable<StringSource>
    fun getItemsStream(): Flowable<List<DetailItem>>
    fun getTitleStream(): Flowable<String>
    /**
     * Emits ToolbarUIModel values, whatever the method name suggests.
     */
    fun getCurrencyStream(): Flowable<ToolbarUIModel>
    fun getCloseStream(): Flowable<Unit>
    /**
     * Emits BrowserConfig pages to open, not account data.
     */
    fun getUserAccountStream(): Flowable<BrowserConfig>
}
