/*
 * Shows one category's offers in a wrapping grid. The category id travels in the controller's
 * bundle, and the injected presenter is built from it on first use. onAttach lays out the grid and
 * wires the adapter. It then subscribes the toolbar, offer list, errors, activation results and
 * taps to the presenter's streams, and calls refresh last. onDestroyView takes the adapter off the
 * recycler view again.
 */
package com.obletix.ciapp.rebates.view

import android.os.Bundle
import android.view.View
import app.offers.search.cell.CategoryGalleryCell
import app.offers.search.cell.CategoryGalleryOfferBinder
import app.rebates.presenter.OfferDetailsContainer
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.showError
import com.obletix.ciapp.common.startFlow
import com.obletix.ciapp.common.subscribe
import com.obletix.ciapp.databinding.RebatesControllerOffersBinding
import com.obletix.ciapp.rebates.view.binder.CategoryGalleryCellType
import org.koin.core.parameter.parametersOf

/**
 * The offers of one category as a wrapping grid, under a toolbar with the category's name and
 * offer count. A tap on an offer opens its details; its activate button starts the activation flow.
 */
class CategoryGalleryController(bundle: Bundle) :
    BindingController<RebatesControllerOffersBinding>(bundle, RebatesControllerOffersBinding::inflate) {

    constructor(tabName: String) : this(Bundle().apply { putString(CATEGORY_ID, tabName) })

    /**
     * Koin resolves this on first access, passing the id read back from args under CATEGORY_ID.
     * The !! throws if the bundle lacks that key.
     */
    private val presenter: OfferDetailsContainer by lazyInject { parametersOf(args.getString(CATEGORY_ID)!!) }

    private val adapter: CellAdapter<CategoryGalleryCellType, OfferDetailsContainer> by lazy {
        CellAdapter(presenter, listOf(CategoryGalleryOfferBinder()), emptyList())
    }

    override val isBottomNavEnabled = false

    override fun onAttach(view: View) {
        super.onAttach(view)
        // WRAP moves offers that do not fit onto new rows, and SPACE_AROUND shares each row's
        // spare width equally around its offers.
        binding.recyclerView.layoutManager = FlexboxLayoutManager(view.context).apply {
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.SPACE_AROUND
        }
        binding.recyclerView.adapter = adapter

        val streams = presenter.getStreams()
        streams.getToolbarStream().subscribe(helper) { toolbar.bind(it) }
        // Every emission replaces the whole cell list, with one Offer cell per offer.
        streams.getOfferStream().subscribe(helper) { offers -> adapter.setCellItems(offers.map { CategoryGalleryCell.Offer(it) }) }
        streams.getError().subscribe(helper) { showError(it) }
        streams.getLoadingStream().subscribe(helper) { }
        streams.getOfferActivationSuccesses().subscribe(helper) { router.startFlow(ActivateOfferFlowController(offerId = it)) }
        streams.getOfferTapConsumer().subscribe(helper) { router.pushController(OfferDetailsController(it)) }
        // Called only after every stream has a subscriber.
        presenter.refresh()
    }

    override fun onDestroyView(view: View) {
        // The lazy adapter outlives the view, so it is detached before the view goes. Left
        // attached, it would stay registered with the destroyed recycler view.
        binding.recyclerView.adapter = null
        super.onDestroyView(view)
    }

    private companion object {
        const val CATEGORY_ID = "CategoryGalleryController.categoryId"
    }
}
