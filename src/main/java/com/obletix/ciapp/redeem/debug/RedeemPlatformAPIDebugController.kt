/*
 * Builds a debug screen of buttons that fire retailer redeem API calls, each wrapped by the base
 * controller's perform with a label and an optional user. Two dependencies resolved from Koin feed
 * the buttons. The remote RetailerApi is called directly, while the domain interactor supplies the
 * retailer list that the Safeway lookup functions turn into a single request. The list of cells is
 * rebuilt each time the view attaches.
 */
package com.obletix.ciapp.redeem.debug

import android.view.View
import com.obletix.ciapp.common.applySchedulers
import com.obletix.ciapp.common.data
import app.debug.cells.DebugCell
import app.redeem.debug.lookup.SafewayLookupFunction
import app.redeem.debug.lookup.SafewayRedeemAltFunction
import app.redeem.debug.lookup.SafewayRedeemFunction
import app.redeem.domain.RetailerApi as RetailerInteractor
import app.retailers.remote.RetailerApi
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BasePlatformAPIModuleDebugController
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class RedeemPlatformAPIDebugController() : BasePlatformAPIModuleDebugController() {

    // Both dependencies are resolved from the global Koin context on first use.
    internal val accountStore: RetailerApi by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RetailerApi>()
    }
    /**
     * Imported under an alias because the domain RetailerApi shares its simple name with the
     * remote RetailerApi above.
     */
    private val interactor: RetailerInteractor by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RetailerInteractor>()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        toolbar.bind(ToolbarUIModel(StringSource.String("Debug Redeem APIs")))

        // Each call is run with TestUsers.defaultUser and again with a null user, so
        // logged-in and logged-out responses show under the same perform label.
        items = (listOf(
            DebugCell.ButtonCell("Retailers - Logged In", { perform("Retailers", TestUsers.defaultUser, {
                accountStore.getRetailers(null)
            }) }, null),

            DebugCell.ButtonCell("Retailers - Logged Out", { perform("Retailers", null, {
                accountStore.getRetailers(null)
            }) }, null),

            DebugCell.SeparatorCell,

            DebugCell.ButtonCell("Link Retailer - Logged In (Safeway)", { perform("LinkRetailer", TestUsers.defaultUser, {
                // take(1) uses only the first retailer list loaded, so one attempt runs and the
                // stream completes even if getRetailers keeps emitting.
                interactor.getRetailers().data().take(1).applySchedulers().firstOrError().flatMap(SafewayRedeemFunction(this))
            }) }, null),

            DebugCell.ButtonCell("Link Retailer - Invalid Credentials (Safeway)", { perform("LinkRetailer", TestUsers.defaultUser, {
                // If the retailer stream completes without emitting, firstOrError signals
                // NoSuchElementException instead of running the Safeway function.
                interactor.getRetailers().data().take(1).applySchedulers().firstOrError().flatMap(SafewayRedeemAltFunction(this))
            }) }, null),

            DebugCell.ButtonCell("Link Retailer - Logged Out", { perform("LinkRetailer", null, {
                // Logged-out cases skip the interactor and pass fixed literal ids straight to the
                // remote API.
                accountStore.linkRetailer("retailerId", "proxy")
            }) }, null),

            DebugCell.SeparatorCell,

            DebugCell.ButtonCell("Unlink Retailer - Logged In (Safeway)", { perform("LinkRetailer", TestUsers.defaultUser, {
                // SafewayLookupFunction, like the redeem functions, receives this controller as
                // its constructor argument.
                interactor.getRetailers().data().take(1).applySchedulers().firstOrError().flatMap(SafewayLookupFunction(this))
            }) }, null),

            DebugCell.ButtonCell("Unlink Retailer - Logged Out", { perform("LinkRetailer", null, {
                accountStore.unlinkRetailer("retailerId")
            }) }, null)
        ))
    }
}
