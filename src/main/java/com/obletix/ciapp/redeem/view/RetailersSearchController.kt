/*
 * Shows a searchable list of retailers in a wrapping Flexbox layout and routes the user onward
 * from it. On attach, the controller subscribes to the view model's state streams. Search bar
 * state binds the search view, and content sections are flattened into cell items for the adapter.
 * Tap streams close the screen, start the link flow or push the receipt submission flow. Typed
 * text flows back into the view model's actions, and refresh is called only after all these
 * subscriptions exist. Results from the submission flow arrive in onResult, which either returns
 * to the root and selects the rebates tab or reports completion to the view model.
 */
package com.obletix.ciapp.redeem.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.obletix.ciapp.MainController
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import app.ui.base.ResultListener
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.common.startFlow
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.databinding.RedeemControllerRetailerSearchBinding
import app.permission.disabled.SystemLocationDisabledView
import app.retailers.ui.RetailersSearchSection
import app.redeem.retailers.cell.InfoBoxBinder
import app.redeem.retailers.cell.ListButtonBinder
import app.redeem.retailers.cell.ListHeaderBinder
import app.redeem.retailers.cell.RetailersSearchRetailerItemBinder
import app.redeem.retailers.cell.SearchCellItem
import app.redeem.retailers.cell.SeparatorCellBinder
import com.obletix.ciapp.redeem.view.binder.RetailersSearchCellType
import com.obletix.ciapp.ui.atoms.ListButtonUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class RetailersSearchController :
    BindingController<RedeemControllerRetailerSearchBinding>(inflateFunc = RedeemControllerRetailerSearchBinding::inflate),
    ResultListener {
    /**
     * Resolved from the Koin container on first access; NONE mode skips synchronization, so it
     * assumes access from a single thread.
     */
    val viewModel: SystemLocationDisabledView by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<SystemLocationDisabledView>()
    }
    /**
     * One binder per cell kind built in onAttach: separator, header, retailer item, list button
     * and info box.
     */
    val binders: List<CellBinder<*, RetailersSearchCellType, *, *>> =
        listOf(
            SeparatorCellBinder(),
            ListHeaderBinder(),
            RetailersSearchRetailerItemBinder(),
            ListButtonBinder(),
            InfoBoxBinder()
        )
    /**
     * Starts with no items, and content emissions replace them via setCellItems. Being a
     * controller property, the same adapter is reused when the view is recreated and reattached.
     */
    val adapter by lazy {
        CellAdapter(
            viewModel,
            binders,
            emptyList<SearchCellItem>()
        )
    }

    override val isToolbarEnabled: Boolean get() = false
    override val isBottomNavEnabled
        get() = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // The superclass inflates the binding, so binding is read only after this call.
        val view = super.onCreateView(inflater, container, savedViewState)

        val recyclerView = binding.recyclerView
        // A row-direction Flexbox places cells left to right and wraps them onto new lines instead
        // of stacking one per row.
        val layoutManager = FlexboxLayoutManager(activity)
        layoutManager.flexDirection = FlexDirection.ROW
        recyclerView.layoutManager = layoutManager

        return view
    }

    override fun onAttach(view: View) {
        updateBottomNav()

        with(binding.recyclerView) {
            // The qualified this is needed because inside with the receiver is the RecyclerView,
            // whose own adapter property would otherwise shadow the controller's.
            adapter = this@RetailersSearchController.adapter
        }

        viewModel.state.searchBar.subscribeWithScope(scopeProvider) { searchBar ->
            binding.searchBarView.bind(searchBar)
            // Focus is requested in a posted runnable so it runs after the current binding pass.
            // Since this happens on every emission, the field regains focus whenever the bar state
            // changes.
            binding.searchBarView.post { binding.searchBarView.requestFocus() }
        }

        // Each emission rebuilds the whole list. Each section maps to one cell, except
        // RetailerItems, which expands to one cell per retailer; for example, a header, an items
        // section with 3 retailers and a separator yield 5 cells in that order.
        viewModel.state.content.subscribeWithScope(scopeProvider) { retailersSearch ->
            val models = mutableListOf<SearchCellItem>()
            retailersSearch.sections.forEach { section ->
                when (section) {
                    is RetailersSearchSection.InfoBox -> {
                        models += SearchCellItem.InfoBox(section.details)
                    }
                    is RetailersSearchSection.ListButton -> {
                        models += SearchCellItem.ListButton(
                            ListButtonUIModel(
                                title = section.title,
                                style = ListButtonUIModel.Style.PLAIN,
                                buttonTapped = section.buttonTapped
                            )
                        )
                    }
                    is RetailersSearchSection.RetailerHeader -> {
                        models += SearchCellItem.ListHeader(section.header)
                    }
                    is RetailersSearchSection.RetailerItems -> {
                        models += section.retailers.map { r ->
                            SearchCellItem.RetailerItem(
                                r
                            )
                        }
                    }
                    is RetailersSearchSection.ListSeparator -> {
                        models += SearchCellItem.ListSeparator(
                            ListSeparatorUIModel(
                                ListSeparatorUIModel.Style.PLAIN,
                                section.size
                            ),
                            section.text
                        )
                    }
                }
            }
            // Replaces all items at once, which gives an empty list when there are no sections.
            adapter.setCellItems(models)
        }

        viewModel.state.closeTaps.subscribeWithScope(scopeProvider) {
            // The keyboard is hidden before leaving so it does not stay open over the next screen.
            hideKeyboard()
            router.popCurrentController()
        }

        viewModel.state.linkCardTapped.subscribeWithScope(scopeProvider) { retailerId ->
            hideKeyboard()
            router.startFlow(LinkRetailerFlowController(retailerId))
        }

        viewModel.state.submitReceiptTapped.subscribeWithScope(scopeProvider) { retailerId ->
            hideKeyboard()
            val controller = SubmitReceiptFlowController(retailerId)
            // Setting the target lets the submit flow deliver its outcome to onResult below.
            controller.targetController = this
            router.pushController(
                RouterTransaction.with(controller)
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler())
            )
        }

        // Each text change is forwarded to the view model's searchTextChanged action.
        binding.searchBarView.textChanges.subscribeWithScope(scopeProvider, viewModel.actions::searchTextChanged)

        viewModel.refresh()
    }

    override fun onDetach(view: View) {
        // Covers every detach, not only the tap paths that already hide the keyboard.
        hideKeyboard()
    }

    override fun onResult(result: Any) {
        // Result types other than these two fall through without effect.
        when (result) {
            is SubmitReceiptFlowController.SubmitEffect.Dismissed -> {
                // Pops the whole stack back to the root. The as? cast yields null for any parent
                // other than MainController, which skips the tab switch.
                router.popToRoot()
                (parentController as? MainController)?.selectRebatesTab()
            }
            is SubmitReceiptFlowController.SubmitEffect.SubmissionCompleted -> {
                viewModel.actions.submissionCompleted(result.chainAlias, result.offerCount)
            }
        }
    }
}
