/*
 * Shows a payout history screen as a list of payout entries, footer buttons and info boxes, fed by
 * streams on the injected VerifyCodeBundle. On attach, the controller connects the adapter,
 * subscribes to the toolbar, section item, error and web page streams, and only then calls load,
 * so anything load emits reaches subscribers that are already in place. Each section emission is
 * turned into cell models and replaces the adapter's whole list. The adapter lives as long as the
 * controller, but it is detached from the RecyclerView whenever the view is destroyed.
 */
package com.obletix.ciapp.account.view

import android.view.View
import com.obletix.ciapp.R
import com.obletix.ciapp.account.view.binder.PayoutHistoryCellType
import app.account.cells.InfoBoxBinder
import app.account.cells.ListButtonBinder
import app.account.cells.PayoutHistoryCellModel
import app.account.cells.PayoutHistoryItemBinder
import app.account.presenter.contracts.VerifyCodeBundle
import app.account.profile.ScreenItem
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.showErrorDialog
import app.resource.ErrorDialogUIModel
import app.ui.atoms.InfoBoxUIModel
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import com.obletix.ciapp.common.browser.showWebBrowser
import com.obletix.ciapp.common.extensions.lazyInject
import app.ui.binding.AccountControllerPayoutHistoryBinding
import com.obletix.ciapp.ui.atoms.ListButtonUIModel

class PayoutHistoryController :
    BindingController<AccountControllerPayoutHistoryBinding>(inflateFunc = AccountControllerPayoutHistoryBinding::inflate) {

    val model: VerifyCodeBundle by lazyInject()

    private val cellTypes: List<CellBinder<*, PayoutHistoryCellType, *, *>> =
        listOf(
            PayoutHistoryItemBinder(),
            InfoBoxBinder(),
            ListButtonBinder()
        )
    /**
     * The adapter is created lazily on first use in onAttach and starts with no items. Later it is
     * reused across view recreations.
     */
    private val adapter by lazy {
        CellAdapter(model, cellTypes, emptyList())
    }

    override fun onAttach(view: View) {
        updateBottomNav()
        binding.recyclerView.adapter = adapter
        model.verifyViewModels.toolbarModel.subscribeWithScope(helper) {
            // The incoming toolbar model is copied with its icon tint replaced by a resource
            // colour. Because of activity!!, this throws if it runs while no activity is attached.
            toolbar.bind(
                it.copy(
                    iconTint = activity!!.getColor(R.color.colorFFA000)
                )
            )
        }
        model.verifyViewModels.sectionItems.subscribeWithScope(helper) {
            val items = it.map { data ->
                when(data){
                    is ScreenItem.PayoutItem -> {
                        PayoutHistoryCellModel.PayoutHistoryItem(
                            data.model
                        )
                    }
                    is ScreenItem.FooterItem -> {
                        // A footer becomes a plain list button: its footer text is the header, its
                        // button text is the title, and its tap callback is passed through
                        // unchanged.
                        PayoutHistoryCellModel.ListButton(
                            ListButtonUIModel(
                                titleHeader = data.footer ,
                                title = data.button,
                                style = ListButtonUIModel.Style.PLAIN,
                                buttonTapped = data.buttonTapped
                            )
                        )
                    }
                    is ScreenItem.InfoBoxItem -> {
                        // Whatever style the info box model arrives with, it is always shown
                        // highlighted.
                        PayoutHistoryCellModel.InfoBox(
                            data.model.copy(
                                style = InfoBoxUIModel.InfoBoxStyle.HighlightedStyle
                            )
                        )
                    }
                }
            }
            // Each emission replaces the full list rather than merging into it, so an empty list
            // clears the screen.
            adapter.setCellItems(items)
        }
        model.verifyViewModels.errorMessage.subscribeWithScope(helper) {
            showErrorDialog(ErrorDialogUIModel(message = it))
        }
        model.verifyViewModels.webPage.subscribeWithScope(helper) {
            router.showWebBrowser(it, activity!!)
        }
        model.verifyView.load()
    }

    override fun onDestroyView(view: View) {
        // The adapter is cleared before super because the adapter outlives the view. Without this,
        // the old RecyclerView stays referenced.
        binding.recyclerView.adapter = null
        super.onDestroyView(view)
    }

    override val isBottomNavEnabled: Boolean
        get() = false
}
