/*
 * Shows one offer as a list of sections, with an activate button under it. The offer id travels in
 * the bundle and is passed to the injected presenter. onAttach maps each emitted section list onto
 * cells and restyles the button on each button state. It routes activation and dismiss events to
 * the router and button taps to the presenter, then calls refresh. A tap therefore reaches the
 * activation flow only by way of the presenter's activation events.
 */
package com.obletix.ciapp.rebates.view

import android.os.Bundle
import android.view.View
import app.offers.search.cell.DescriptionBinder
import app.offers.search.cell.DisclaimerBinder
import app.offers.search.cell.OfferDetailsCell
import app.offers.search.cell.ProgressBinder
import app.offers.search.cell.ScreenHeaderBinder
import app.offers.search.ui.DetailSection
import app.rebates.presenter.CouponsContainer
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.text.setText
import app.ui.text.setTextColor
import com.jakewharton.rxbinding4.view.clicks
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.common.startFlow
import com.obletix.ciapp.common.subscribe
import com.obletix.ciapp.databinding.RebatesControllerOfferDetailsBinding
import com.obletix.ciapp.rebates.view.binder.OfferDetailsCellType
import autodispose2.autoDispose
import org.koin.core.parameter.parametersOf

/**
 * One offer: its header, progress for continuity offers, description and disclaimer, with the
 * activate button under them, which starts the activation flow.
 */
class OfferDetailsController(bundle: Bundle) :
    BindingController<RebatesControllerOfferDetailsBinding>(bundle, RebatesControllerOfferDetailsBinding::inflate) {

    constructor(offerId: String) : this(Bundle().apply { putString(OFFER_ID, offerId) })

    /**
     * Built by Koin on first access from the id under OFFER_ID. The !! throws if the bundle lacks
     * that key.
     */
    private val presenter: CouponsContainer by lazyInject { parametersOf(args.getString(OFFER_ID)!!) }

    /**
     * One binder per section kind: header, progress, description and disclaimer.
     */
    private val adapter: CellAdapter<OfferDetailsCellType, CouponsContainer> by lazy {
        CellAdapter(presenter, listOf(ScreenHeaderBinder(), ProgressBinder(), DescriptionBinder(), DisclaimerBinder()), emptyList())
    }

    override val isBottomNavEnabled = false

    override fun onAttach(view: View) {
        super.onAttach(view)
        binding.recyclerView.adapter = adapter

        val streams = presenter.getStreams()
        streams.getSectionsStream().subscribe(helper) { sections ->
            adapter.setCellItems(sections.map {
                // This when is used as a value and has no else, so it compiles only while its four
                // branches cover every DetailSection. A new section kind must be mapped here.
                when (it) {
                    is DetailSection.Header -> OfferDetailsCell.Header(it.details)
                    is DetailSection.Progress -> OfferDetailsCell.Progress(it.details)
                    is DetailSection.Description -> OfferDetailsCell.Description(it.details)
                    is DetailSection.Disclaimer -> OfferDetailsCell.Disclaimer(it.details)
                }
            })
        }
        streams.getButtonStream().subscribe(helper) {
            binding.activateButton.loadImageFrom(it.image)
            binding.activateButton.setText(it.title)
            binding.activateButton.setTextColor(it.textColor)
            // A disabled button sends no clicks, so onActivateTap is not called while it is
            // disabled.
            binding.activateButton.isEnabled = it.isEnabled
        }
        streams.getActivationEvents().subscribe(helper) { router.startFlow(ActivateOfferFlowController(offerId = it)) }
        streams.getDismissEvents().subscribe(helper) { router.popCurrentController() }
        // autoDispose ends this click subscription when the helper scope ends.
        binding.activateButton.clicks().autoDispose(helper).subscribe { presenter.getActions().onActivateTap() }
        presenter.refresh()
    }

    override fun onDestroyView(view: View) {
        // Detached because the lazy adapter outlives the view.
        binding.recyclerView.adapter = null
        super.onDestroyView(view)
    }

    private companion object {
        const val OFFER_ID = "OfferDetailsController.offerId"
    }
}
