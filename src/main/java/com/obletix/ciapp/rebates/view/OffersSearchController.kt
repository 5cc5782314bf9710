/*
 * Shows the offer search screen, with a search bar above a flexbox-laid-out list. It is driven by
 * streams from a shared DetailsContainer presenter. On attach it binds the adapter, subscribes to
 * the search-bar model, result sections and three navigation streams, and forwards search text
 * changes back to presenter actions. It calls refresh only after all of these subscriptions exist.
 * Each result section is flattened into cell items that the three binders render.
 */
package com.obletix.ciapp.rebates.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obletix.ciapp.databinding.RebatesControllerOfferSearchBinding
import com.obletix.ciapp.rebates.view.binder.OffersSearchCellType
import com.obletix.ciapp.ui.atoms.ListButtonUIModel
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import app.offers.search.cell.InfoBoxCellBinder
import app.offers.search.cell.ListButtonCellBinder
import app.offers.search.cell.OffersSearchOfferItemBinder
import app.offers.search.cell.OffersSearchCellItem
import app.offers.search.ui.SearchFocusRunnable
import app.offers.search.ui.SearchSection
import app.rebates.presenter.DetailsContainer
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import com.obletix.ciapp.common.hideKeyboard
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.subscribe
import autodispose2.autoDispose
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class OffersSearchController : BindingController<RebatesControllerOfferSearchBinding>(inflateFunc = {inflater, parent, attachToParent ->
    RebatesControllerOfferSearchBinding.inflate(inflater, parent, attachToParent)
}) {

    // Presenter

    private val presenter by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<DetailsContainer>() }

    // Recycler View

    private val binders = listOf<CellBinder<*,OffersSearchCellType,out OffersSearchCellItem,DetailsContainer>>(
        OffersSearchOfferItemBinder(),
        ListButtonCellBinder(),
        InfoBoxCellBinder()
    )
    // Starts with no items and keeps one instance across attach cycles; content arrives later
    // through setCellItems.
    private val adapter by lazy { CellAdapter(presenter, binders, emptyList()) }

    override val isToolbarEnabled = false

    override val isBottomNavEnabled = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // The superclass inflates the binding, so binding is usable only after this call.
        val view = super.onCreateView(inflater, container, savedViewState)
        // bind layout manager
        binding.recyclerView.layoutManager = FlexboxLayoutManager(inflater.context).apply {
            // Cells are placed horizontally along rows rather than stacked in a single column.
            flexDirection = FlexDirection.ROW
        }
        return view
    }

    // Runs on every attach; all subscriptions use helper as their scope.
    override fun onAttach(view: View) {
        updateBottomNav()

        // bind recycler view with adapter
        binding.recyclerView.adapter = adapter

        // Bind view bindings

        presenter.searchActions.searchBarModel.subscribe(helper) {
            binding.searchBarView.bind(it)
            // Posting the focus runnable defers it until after the new model has been bound and
            // queued layout work runs.
            binding.searchBarView.post(SearchFocusRunnable(this))
        }

        // Observe view model

        presenter.searchActions.matchingOffersStream.subscribe(helper) {
            // Sections map to cells in order, so [InfoBox, three offers, ListButton] yields five
            // cells: InfoBox, Offer, Offer, Offer, ListButton; an empty offers section adds none.
            adapter.setCellItems(it.sections.flatMap { section ->
                when (section) {
                    is SearchSection.InfoBoxSection -> listOf(
                        OffersSearchCellItem.InfoBox(section.infoBox)
                    )
                    is SearchSection.ListButtonSection -> listOf(
                        OffersSearchCellItem.ListButton(
                            ListButtonUIModel(
                                title = section.title,
                                style = ListButtonUIModel.Style.PLAIN,
                                buttonTapped = section.buttonTapped
                            )
                        )
                    )
                    is SearchSection.OfferItemsSection -> section.offers.map {
                        OffersSearchCellItem.Offer(it)
                    }
                }
            })
        }

        // Navigate

        presenter.searchActions.clearSearchEvents.subscribe(helper) {
            // action: dismiss offer search
            hideKeyboard()
            // Each navigation handler hides the keyboard first so it does not stay open over the
            // next screen.
            router.popCurrentController()
        }

        presenter.searchActions.offerTappedStream.subscribe(helper) {
            // action: show offer details for selected offer
            hideKeyboard()
            router.pushController(OfferDetailsController(it))
        }

        presenter.searchActions.activateOfferStream.subscribe(helper) {
            // action: activate offer
            hideKeyboard()
            router.pushController(ActivateOfferFlowController(
                offerId = it
            ), null)
        }

        // Actions

        binding.searchBarView.textChanges.autoDispose(helper).subscribe(presenter.presenterActions::searchTextChanged)

        // Called after every subscription so that results it triggers find their handlers
        // attached.
        presenter.refresh()
    }

    override fun onDetach(view: View) {
        // dismiss keyboard
        hideKeyboard()
    }
}
