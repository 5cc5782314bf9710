/*
 * Builds a debug screen whose buttons each send one rebates API request, grouped by separators
 * into offer modules, offer activation, UPC query and UPC match. Every button calls perform with
 * an operation label, either TestUsers.defaultUser or null, and a block that builds the request.
 * Some blocks call rebatesApi directly with fixed arguments. Others first read categories from
 * offerInteractor and hand the first value to a lookup object that is built with this controller.
 */
package com.obletix.ciapp.rebates.debug

import android.view.View
import com.obletix.ciapp.common.applySchedulers
import com.obletix.ciapp.common.data
import app.debug.cells.DebugCell
import app.offers.remote.OfferRemoteSource
import app.rebates.debug.offers.ActivatedOfferLookup
import app.rebates.debug.offers.CategoryOfferIdsChain
import app.rebates.debug.offers.CategoryOfferIdsLookup
import app.rebates.debug.offers.CategoryOfferIdsMapper
import app.rebates.debug.offers.CategoryOfferUpcChain
import app.rebates.debug.offers.UnactivatedOfferLookup
import app.rebates.data.RebatesService
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.views.debug.BasePlatformAPIModuleDebugController

/**
 * Uses toolbar, items and perform, none of which is declared here; this class only supplies the
 * title and the button list.
 */
class RebatesPlatformAPIDebugController : BasePlatformAPIModuleDebugController() {
    /**
     * Serves the buttons that send a single request with fixed arguments, such as invalid, expired
     * or literal ids.
     */
    internal val rebatesApi by lazyInject<OfferRemoteSource>()
    /**
     * Supplies the categories stream that the lookup-based buttons read before they build their
     * request.
     */
    private val offerInteractor by lazyInject<RebatesService>()

    /**
     * The list is assigned after super.onAttach, so each attach replaces items with a new list and
     * new click lambdas.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        toolbar.bind(ToolbarUIModel(StringSource.String("Debug Rebates APIs")))

        items = (
            listOf(
                DebugCell.ButtonCell("OfferModules - Logged In", {
                    // Each logged-in and logged-out pair differs only in the second argument,
                    // TestUsers.defaultUser or null; the request block is the same.
                    perform("OfferModules", TestUsers.defaultUser) {
                        rebatesApi.getOfferModules(null)
                    }
                }, null),
                DebugCell.ButtonCell("OfferModules - Logged Out", {
                    perform("OfferModules", null) {
                        rebatesApi.getOfferModules(null)
                    }
                }, null),
                DebugCell.SeparatorCell,
                DebugCell.ButtonCell("Activate Offer - Logged In", {
                    perform("ActivateOffer", TestUsers.defaultUser) {
                        // take(1) keeps only the first modules loaded, so each tap runs the
                        // downstream chain once, even if getOfferModules() emits again later.
                        offerInteractor.getCategories()
                            .data()
                            .take(1)
                            .applySchedulers()
                            .firstOrError()
                            .flatMap(UnactivatedOfferLookup(this))
                    }
                }, null),
                DebugCell.ButtonCell("Activate Offer - Invalid Offer", {
                    // Sends the literal id "invalid" directly, with no categories lookup first.
                    perform("ActivateOffer", TestUsers.defaultUser) {
                        rebatesApi.activateOffer("invalid")
                    }
                }, null),
                DebugCell.ButtonCell("Activate Offer - Activated Offer", {
                    // Uses the same chain as the first activate button, with ActivatedOfferLookup
                    // in place of UnactivatedOfferLookup. If data() completes without emitting,
                    // firstOrError fails with NoSuchElementException and flatMap never runs.
                    perform("ActivateOffer", TestUsers.defaultUser) {
                        offerInteractor.getCategories()
                            .data()
                            .take(1)
                            .applySchedulers()
                            .firstOrError()
                            .flatMap(ActivatedOfferLookup(this))
                    }
                }, null),
                DebugCell.ButtonCell("Activate Offer - Expired/Shutoff Offer", {
                    perform("ActivateOffer", TestUsers.defaultUser) {
                        // The id comes from TestOffers, not from the loaded categories.
                        rebatesApi.activateOffer(TestOffers.expiredOfferId)
                    }
                }, null),
                DebugCell.ButtonCell("Activate Offer - Logged Out", {
                    perform("ActivateOffer", null) {
                        // Passes the literal "offerId" together with a null user.
                        rebatesApi.activateOffer("offerId")
                    }
                }, null),
                DebugCell.SeparatorCell,
                DebugCell.ButtonCell("UPC Query - Logged In", {
                    perform("UpcQuery", TestUsers.defaultUser) {
                        // CategoryOfferIdsLookup gets this controller and turns the first
                        // categories value into the request.
                        offerInteractor.getCategories()
                            .data()
                            .take(1)
                            .applySchedulers()
                            .firstOrError()
                            .flatMap(CategoryOfferIdsLookup(this))
                    }
                }, null),
                DebugCell.ButtonCell("UPC Query - Invalid Offer Id", {
                    perform("UpcQuery", TestUsers.defaultUser) {
                        // The list holds exactly one literal id, so the request carries a single
                        // entry.
                        rebatesApi.getUpcs(listOf("offerId"))
                    }
                }, null),
                DebugCell.ButtonCell("UPC Query - Logged Out", {
                    perform("UpcQuery", null) {
                        rebatesApi.getUpcs(listOf("offerId"))
                    }
                }, null),
                DebugCell.SeparatorCell,
                DebugCell.ButtonCell("UPC Match - Logged In", {
                    perform("UpcMatch", TestUsers.defaultUser) {
                        // The three UPC match buttons share this chain up to flatMap and differ
                        // only in the function passed to it: CategoryOfferIdsMapper,
                        // CategoryOfferIdsChain or CategoryOfferUpcChain.
                        offerInteractor.getCategories()
                            .data()
                            .take(1)
                            .applySchedulers()
                            .firstOrError()
                            .flatMap(CategoryOfferIdsMapper(this))
                    }
                }, null),
                DebugCell.ButtonCell("UPC Match - Invalid Offer Id", {
                    perform("UpcMatch", TestUsers.defaultUser) {
                        offerInteractor.getCategories()
                            .data()
                            .take(1)
                            .applySchedulers()
                            .firstOrError()
                            .flatMap(CategoryOfferIdsChain(this))
                    }
                }, null),
                DebugCell.ButtonCell("UPC Match - Invalid UPC", {
                    perform("UpcMatch", TestUsers.defaultUser) {
                        offerInteractor.getCategories()
                            .data()
                            .take(1)
                            .applySchedulers()
                            .firstOrError()
                            .flatMap(CategoryOfferUpcChain(this))
                    }
                }, null),
                DebugCell.ButtonCell("UPC Match - Logged Out", {
                    perform("UpcMatch", null) {
                        // Both the UPC and the offer id are literals, so no categories are loaded
                        // before this request.
                        rebatesApi.matchUpcForOffers("upc", listOf("offerId"))
                    }
                }, null)
            )
        )
    }
}
