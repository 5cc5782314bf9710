package com.obletix.ciapp.account.view

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.os.bundleOf
import com.obletix.ciapp.R
import com.obletix.ciapp.account.view.binder.ShoppingHistoryCellType
import com.obletix.ciapp.common.browser.showWebBrowser
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.databinding.AccountControllerShoppingHistoryBinding
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import app.account.cells.InfoBoxBinder
import app.account.cells.ListHeaderBinder
import app.account.cells.ListSeparatorBinder
import app.account.cells.RedemptionBinder
import app.account.cells.ShoppingHistoryItem
import app.account.presenter.contracts.TransactionBundle
import app.account.profile.DetailItem
import com.obletix.ciapp.common.extensions.lazyInject
import app.ui.atoms.ExpansionButtonUIModel
import app.ui.atoms.ExpansionButtonView
import app.ui.atoms.InfoBoxUiModel
import app.ui.atoms.InfoBoxView
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import app.ui.bind
import app.ui.dp
import app.ui.handle
import app.ui.handleDeepLink
import app.ui.presenter.ViewPresenter
import app.ui.show
import app.inappbrowser.BrowserConfig

class ShoppingHistoryController :
    BindingController<AccountControllerShoppingHistoryBinding>(AccountControllerShoppingHistoryBinding::inflate),
    ViewPresenter<TransactionBundle> {

    // Set after a header or separator so the next redemption cell starts a new section
    private var separatorPending: Boolean = false

    override val viewModel: TransactionBundle by lazyInject()

    private val cellBinders: List<CellBinder<*, ShoppingHistoryCellType, out ShoppingHistoryItem, TransactionBundle>> =
        listOf(
            ListHeaderBinder(),
            ListSeparatorBinder(),
            RedemptionBinder(),
            InfoBoxBinder()
        )

    /**
     * Built on first use from the injected view model. It starts with no cells until the item
     * stream emits.
     */
    private val adapter by lazy { CellAdapter(viewModel, cellBinders, emptyList()) }

    override fun onDeepLink(deepLink: DeepLinkModel) {
        handleDeepLink(deepLink)
    }

    override val isBottomNavEnabled get() = false

    override fun onAttach(view: View) {
        // Applies the disabled bottom navigation from isBottomNavEnabled when this screen
        // attaches.
        updateBottomNav()

        // The adapter is attached before the item stream is bound, so the first item list has a
        // list to show in.
        binding.recyclerView.adapter = adapter

        viewModel.transactionViewModels.toolbarModel().bind(helper) {
            // The toolbar model is kept, but its color is always replaced with this screen's
            // color.
            toolbar.bind(it.copy(color = context!!.getColor(R.color.colorFFA000)))
        }

        viewModel.transactionViewModels.moreInfo().bind(helper) {
            val expandable = binding.moreInfo
            val button = ExpansionButtonView(context!!)
            button.bind(ExpansionButtonUIModel(it.button, ExpansionButtonUIModel.Style.Plain))
            val infoBox = InfoBoxView(context)

            val model = InfoBoxUiModel(
                descriptionSpan = it.description,
                actionButtons = it.actions,
                style = InfoBoxUiModel.InfoBoxStyle.HighlightedStyle
            )

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // 24dp on both sides, none on top and 16dp below the info box.
            params.setMargins(24.dp, 0, 24.dp, 16.dp)
            infoBox.layoutParams = params

            infoBox.bind(model)

            expandable.attachContent(button, infoBox)
        }

        viewModel.transactionViewModels.items().bind(helper) {
            // Cells are mapped in list order, because each redemption's section flag depends on
            // the items before it.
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
                        // header or separator starts a new section and the ones after it stay in
                        // that section.
                        val model = item.model.copy(emptySectionIfEnabled = separatorPending)
                        separatorPending = false

                        ShoppingHistoryItem.RedemptionItem(model)
                    }
                    is DetailItem.InfoBox -> {
                        // Info boxes always use the highlighted style, whatever style the incoming
                        // model had.
                        val model = item.model.copy(style = InfoBoxUiModel.InfoBoxStyle.HighlightedStyle)
                        ShoppingHistoryItem.InfoBoxItem(model)
                    }
                }
            }
            adapter.setCellItems(cellItems)
        }

        viewModel.transactionViewModels.errors().bind(helper) { handle(it) }

        viewModel.transactionViewModels.webPages().bind(helper) { showWebBrowser(router, it, context!!) }

        viewModel.transactionViewModels.faqRequests().bind(helper) {
            showWebBrowser(router, BrowserConfig.Faq, context!!)
        }

        viewModel.transactionViewModels.submissionSelected().bind(helper) {
            router.show(ShoppingHistoryDetailController(bundleOf("ShoppingHistoryDetailController_submissionId" to it)))
        }

        // Kept last so that every stream above is bound before the view is reported attached.
        viewModel.transactionView.onViewAttached()
    }
}
