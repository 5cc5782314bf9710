package com.obletix.ciapp.redeem.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.RouterTransaction
import com.obletix.ciapp.MainController
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import app.ui.base.ResultListener
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.base.pushWithLiveControllerResultHandler
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.databinding.RedeemControllerRetailerSearchBinding
import com.obletix.ciapp.redeem.presenter.RetailersSearchViewModel
import app.retailers.ui.RetailersSearchSection
import app.redeem.retailers.cell.InfoBoxBinder
import app.redeem.retailers.cell.ListButtonBinder
import app.redeem.retailers.cell.ListHeaderBinder
import com.obletix.ciapp.redeem.search.binder.RetailerItemBinder
import app.redeem.retailers.cell.SearchCellItem
import app.redeem.retailers.cell.SeparatorCellBinder
import com.obletix.ciapp.redeem.view.binder.RetailersSearchCellType
import com.obletix.ciapp.ui.atoms.ListButtonUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.google.android.flexbox.FlexboxLayoutManager
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class RetailersSearchController :
    BindingController<RedeemControllerRetailerSearchBinding>(RedeemControllerRetailerSearchBinding::inflate),
    ResultListener {
    /**
     * Resolved from Koin on first use. With no locking, it must only be touched from one thread.
     */
    val viewModel: RetailersSearchViewModel by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RetailersSearchViewModel>()
    }
    /**
     * One binder for each SearchCellItem kind built in onAttach.
     */
    val binders: List<CellBinder<*, RetailersSearchCellType, out SearchCellItem, RetailersSearchViewModel>> =
        listOf(
            SeparatorCellBinder(),
            ListHeaderBinder(),
            RetailerItemBinder(),
            ListButtonBinder(),
            InfoBoxBinder()
        )
    /**
     * Needs viewModel, so it is built on first use and starts with no cells until the first
     * retailersSearch emission.
     */
    val adapter by lazy {
        CellAdapter(
            viewModel,
            binders,
            emptyList<SearchCellItem>()
        )
    }

    /**
     * The search screen hides both the toolbar and the bottom navigation; onAttach applies this
     * through updateBottomNav.
     */
    override val isToolbarEnabled: Boolean get() = false
    override val isBottomNavEnabled
        get() = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // The superclass inflates the binding, so binding can only be read after this call.
        val view = super.onCreateView(inflater, container, savedViewState)

        val recyclerView = binding.recyclerView
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.m(0)
        recyclerView.layoutManager = layoutManager

        return view
    }

    override fun onAttach(view: View) {
        updateBottomNav()

        with(binding.recyclerView) {
            adapter = this@RetailersSearchController.adapter
        }

        viewModel.state.searchBar().subscribeWithScope(scopeProvider) { searchBar ->
            binding.searchBarView.bind(searchBar)
            // Posted so focus is requested after the bound search bar is laid out; it runs again
            // on every searchBar emission.
            binding.searchBarView.post { binding.searchBarView.requestFocus() }
        }

        viewModel.state.retailersSearch().subscribeWithScope(scopeProvider) { retailersSearch ->
            val models = mutableListOf<SearchCellItem>()
            // Cells keep the order of the sections. A retailer section adds one cell per retailer,
            // so an empty retailer list adds nothing; each other section adds exactly one cell.
            retailersSearch.sections.forEach { section ->
                when (section) {
                    is RetailersSearchSection.InfoBoxSection -> {
                        models += SearchCellItem.InfoBoxItem(section.details)
                    }
                    is RetailersSearchSection.ListButtonSection -> {
                        models += SearchCellItem.ListButtonItem(
                            ListButtonUIModel(
                                title = section.title,
                                style = ListButtonUIModel.Style.PLAIN,
                                buttonTapped = section.buttonTapped
                            )
                        )
                    }
                    is RetailersSearchSection.RetailerHeaderSection -> {
                        models += SearchCellItem.ListHeaderItem(section.header)
                    }
                    is RetailersSearchSection.RetailerItemsSection -> {
                        models += section.retailers.map { r ->
                            SearchCellItem.RetailerItem(
                                r
                            )
                        }
                    }
                    is RetailersSearchSection.ListSeparatorSection -> {
                        models += SearchCellItem.ListSeparatorItem(
                            ListSeparatorUIModel(
                                ListSeparatorUIModel.Style.PLAIN,
                                section.size
                            ),
                            section.text
                        )
                    }
                }
            }
            // The adapter's list is replaced on every emission, so an empty sections list clears
            // the screen.
            adapter.setCellItems(models)
        }

        viewModel.state.dismiss().subscribeWithScope(scopeProvider) {
            // The keyboard is hidden before every navigation below so it does not stay open over
            // the next screen.
            hideKeyboard()
            router.m()
        }

        viewModel.state.linkRetailer().subscribeWithScope(scopeProvider) { retailerId ->
            hideKeyboard()
            router.pushWithLiveControllerResultHandler(
                LinkRetailerFlowController(retailerId),
                null
            )
        }

        viewModel.state.submitReceipt().subscribeWithScope(scopeProvider) { retailerId ->
            hideKeyboard()
            val controller = SubmitReceiptFlowController(retailerId)
            controller.a(this)
            router.a(
                RouterTransaction.with(controller)
                    .b(f.e.a.m.b(false))
                    .a(f.e.a.m.b())
            )
        }

        binding.searchBarView.textChanges.subscribe(viewModel.actions::searchTextChanged)

        // Called after every subscription above, so whatever the view model emits in response
        // reaches them.
        viewModel.actions.onViewAttached()
    }

    override fun d(view: View) {
        hideKeyboard()
    }

    /**
     * Only SubmitEffect results are handled; any other result is ignored.
     */
    override fun onResult(result: Any) {
        when (result) {
            is SubmitReceiptFlowController.SubmitEffect.Dismissed -> {
                router.n()
                (parentController as? MainController)?.selectRebatesTab()
            }
            is SubmitReceiptFlowController.SubmitEffect.SubmissionCompleted -> {
                viewModel.actions.onStepSelected(result.retailerId, result.step)
            }
        }
    }
}
