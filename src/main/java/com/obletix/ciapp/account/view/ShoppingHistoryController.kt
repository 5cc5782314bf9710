/*
 * Builds the shopping history screen: on attach it sets up the list adapter, subscribes a handler
 * to each stream of the injected bundle's transactionViewModels, then calls onViewAttached on its
 * transactionView. Each subscription goes through subscribeWithScope with helper. The items stream
 * is turned into ShoppingHistoryItem cells for the adapter, and separatorPending decides which
 * redemption cells get a top divider. The other streams tint the toolbar, fill the expandable info
 * area, show errors, open the browser or push the detail controller.
 */
package com.obletix.ciapp.account.view

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.os.bundleOf
import com.obletix.ciapp.R
import com.obletix.ciapp.account.view.binder.ShoppingHistoryCellType
import com.obletix.ciapp.common.browser.showWebBrowser
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import app.ui.binding.AccountControllerShoppingHistoryBinding
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import app.account.cells.InfoBoxBinder2
import app.account.cells.ListHeaderBinder2
import app.account.cells.ListSeparatorBinder
import app.account.cells.RedemptionBinder
import app.account.cells.ShoppingHistoryItem
import app.account.presenter.contracts.TransactionBundle
import app.account.profile.DetailItem
import com.obletix.ciapp.common.extensions.lazyInject
import app.ui.atoms.ExpansionButtonUIModel
import app.ui.atoms.ExpansionButtonView
import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.InfoBoxView
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import app.ui.text.dp
import app.deeplink.DeepLinkHandler
import app.resource.ErrorDialogUIModel
import com.obletix.ciapp.common.handleDeepLink
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.showErrorDialog
import com.obletix.ciapp.common.subscribeWithScope
import app.inappbrowser.BrowserConfig

class ShoppingHistoryController :
    BindingController<AccountControllerShoppingHistoryBinding>(inflateFunc = AccountControllerShoppingHistoryBinding::inflate),
    DeepLinkHandler<TransactionBundle> {

    // Set after a header or separator so the next redemption cell starts a new section
    private var separatorPending: Boolean = false

    override val data: TransactionBundle by lazyInject()

    private val cellBinders: List<CellBinder<*, ShoppingHistoryCellType, *, *>> =
        listOf(
            ListHeaderBinder2(),
            ListSeparatorBinder(),
            RedemptionBinder(),
            InfoBoxBinder2()
        )

    /**
     * Built on first use from data and cellBinders, so data is injected before the adapter exists.
     */
    private val adapter by lazy { CellAdapter(data, cellBinders, emptyList()) }

    override fun handle(deepLinkModel: DeepLinkModel) {
        handleDeepLink(deepLinkModel)
    }

    override val isBottomNavEnabled = false

    override fun onAttach(view: View) {
        updateBottomNav()

        binding.recyclerView.adapter = adapter

        // The emitted toolbar model is copied with its icon tint replaced by a color resource;
        // activity!! throws if the controller has no activity at that point.
        data.transactionViewModels.getCurrencyStream().subscribeWithScope(helper) {
            toolbar.bind(it.copy(iconTint = activity!!.getColor(R.color.colorFFA000)))
        }

        // Each emission creates a new button and info box and attaches them to moreInfo, so the
        // same expandable gets fresh views every time.
        data.transactionViewModels.getTransactionStream().subscribeWithScope(helper) {
            val expandable = binding.moreInfo
            val button = ExpansionButtonView(activity!!)
            button.bind(ExpansionButtonUIModel(it.button, ExpansionButtonUIModel.ExpansionButtonStyle.PlainStyle))
            val infoBox = InfoBoxView(activity!!)

            val model = InfoBoxUIModel(
                descriptionSpan = it.description,
                actionButtons = it.actions,
                style = InfoBoxUIModel.InfoBoxStyle.HighlightedStyle
            )

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // 24dp on the left and right, nothing on top and 16dp below the info box.
            params.setMargins(24.dp, 0, 24.dp, 16.dp)
            infoBox.layoutParams = params

            infoBox.bind(model)

            expandable.attachContent(button, infoBox)
        }

        data.transactionViewModels.getItemsStream().subscribeWithScope(helper) {
            // separatorPending is a field, so it carries over from one emission to the next. For
            // example, header, redemption A, redemption B gives A a top divider and B none. A list
            // that ends on a header or separator leaves the flag true for the first redemption of
            // the next list.
            val cellItems = it.map { item ->
                when (item) {
                    is DetailItem.ListHeader -> {
                        separatorPending = true
                        ShoppingHistoryItem.ListHeaderItem(item.model)
                    }
                    is DetailItem.ListSeparator -> {
                        separatorPending = true
                        ShoppingHistoryItem.ListSeparatorItem(
                            ListSeparatorUIModel(
                                style = ListSeparatorUIModel.Style.GROUPED,
                                size = item.size
                            )
                        )
                    }
                    is DetailItem.Redemption -> {
                        // Read the flag before clearing it, so only the first redemption after a
                        // header or separator gets the divider.
                        val model = item.model.copy(showTopDivider = separatorPending)
                        separatorPending = false

                        ShoppingHistoryItem.RedemptionItem(model)
                    }
                    is DetailItem.InfoBox -> {
                        // Info boxes always use the highlighted style, whatever style the item
                        // had.
                        val model = item.model.copy(style = InfoBoxUIModel.InfoBoxStyle.HighlightedStyle)
                        ShoppingHistoryItem.InfoBoxItem(model)
                    }
                }
            }
            // Replaces the adapter's cells with the whole newly mapped list.
            adapter.setCellItems(cellItems)
        }

        data.transactionViewModels.getMessageStream().subscribeWithScope(helper) { showErrorDialog(ErrorDialogUIModel(message = it)) }

        data.transactionViewModels.getUserAccountStream().subscribeWithScope(helper) { router.showWebBrowser(it, activity!!) }

        // The emitted value is ignored, and the FAQ page always opens.
        data.transactionViewModels.getCloseStream().subscribeWithScope(helper) {
            router.showWebBrowser(BrowserConfig.Faq, activity!!)
        }

        data.transactionViewModels.getTitleStream().subscribeWithScope(helper) {
            // The emitted value goes to the detail controller as its submission id under this
            // bundle key.
            router.pushController(ShoppingHistoryDetailController(bundleOf("ShoppingHistoryDetailController_submissionId" to it)))
        }

        // Called only after every stream is subscribed, so values pushed in response reach their
        // handlers.
        data.transactionView.onViewAttached()
    }
}
