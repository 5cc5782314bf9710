/*
 * Checks show & save offers and the wallet button under Robolectric against the wallet server of
 * the OldAppHost.Process rule. A seeded offer shows in the shopping tab's in-store list. With no
 * wallet package installed, the button opens that package's store listing. After a shadow install,
 * it adds the offer to the server's wallet for the app's installation id and opens the wallet's
 * ticket screen. The details screen then shows the view-in-wallet button. walletButton looks up
 * the visible button on each call.
 */
package com.obletix.ciapp

import android.content.Context
import android.content.pm.PackageInfo
import android.net.Uri
import com.obletix.ciapp.start.until
import com.obletix.ciapp.ui.content.gallery.showandsave.NCShowAndSaveOffersDetailsFragment
import com.obletix.ciapp.ui.navigate.zurbredo.NCNavigationZurbRedoFragment
import com.obletix.mobile.manager.LMManagerFactory
import oldservers.WalletServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older app's show & save and wallet offers from NCActivity, against the wallet servers' replacement. */
@RunWith(RobolectricTestRunner::class)
class OldShowAndSaveJobsTest {
    private val host = OldAppHost
    @get:Rule
    val process = OldAppHost.Process()
    private val servers get() = process.servers

    @Test
    fun showAndSaveOffersListAndOneIsAddedToTheWallet() = with(host) {
        // The offer id "501" is what the wallet ticket must later refer to.
        servers.wallet.offers += WalletServer.Offer("501", "Corner Market", "2 dollars off any coffee")
        // commit writes the preference synchronously, so the navigation choice is stored before
        // start reads it.
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
            .putString("mobile.ui.navigation", NCNavigationZurbRedoFragment::class.java.name).commit()
        val started = start()
        val activity = started.get().pastFirstRun()
        activity.tap(R.string.nc_navigation_zurbredo_fragment_tab_shopping)
        activity.tap(R.string.nc_shopping_gallery_oldschool_fragment_tab_in_store)
        until { "2 dollars off any coffee" in activity.texts() }

        // no wallet app yet (and the device supported, as the server says): its store listing opens
        until { activity.walletButton()!!.drawable != null }
        activity.walletButton()!!.performClick()
        // nextStartedActivity takes the intent the click started and checks that it opens the
        // wallet's store page.
        assertEquals(Uri.parse("market://details?id=com.sec.android.wallet"), shadowOf(activity).nextStartedActivity.data)

        // with the wallet app, the offer is added to the wallet and the wallet shows its ticket
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.sec.android.wallet" })
        // Pause and resume simulate returning from the store, so the app checks for the wallet
        // again.
        started.pause().resume() // back from the store
        // The button's drawable resource switches to load-to-wallet once the installed wallet is
        // seen.
        until { activity.walletButton()?.let { shadowOf(it.drawable).createdFromResId } ==
            R.drawable.nc_showandsave_offers_gallery_oldschool_static_table_cell_loadto_wallet_button }
        activity.tap(R.string.nc_shopping_gallery_oldschool_fragment_tab_card_linked)
        // Switching tabs away and back rebuilds the in-store list with the new button state.
        activity.tap(R.string.nc_shopping_gallery_oldschool_fragment_tab_in_store)
        until { "2 dollars off any coffee" in activity.texts() }
        activity.walletButton()!!.performClick()
        // The installation id keys the wallet server's per-device wallets.
        val uuid = LMManagerFactory.getInstance().applicationManager.appInstallationId
        // peekNextStartedActivity checks for the intent without consuming it, so it can be taken
        // below.
        until { servers.wallet.wallets[uuid]?.size == 1 && shadowOf(activity).peekNextStartedActivity() != null }
        // single() asserts the click added exactly one ticket.
        val ticket = servers.wallet.wallets[uuid]!!.single()
        assertEquals("501", ticket.offerId)
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals("com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity", preview.component!!.className)
        // The ticket screen is opened with the same ticket id the server issued.
        assertEquals(ticket.ticketId, preview.getStringExtra("TICKET_ID"))

        // the offer's details open with the wallet button's state: in the wallet, view it there
        activity.tap("2 dollars off any coffee")
        assertTrue(activity.top() is NCShowAndSaveOffersDetailsFragment)
        assertEquals(R.drawable.nc_showandsave_offers_gallery_oldschool_static_table_cell_viewin_wallet_button,
            shadowOf(activity.top().view!!.findViewById<android.widget.ImageView>(R.id.wallet_button)!!.drawable).createdFromResId)
    }


    private fun NCActivity.walletButton() = with(host) {
        // Only a shown view counts, so hidden rows are skipped; the result is null when none is
        // shown.
        window.decorView.tree().firstOrNull { it.id == R.id.wallet_button && it.isShown } as android.widget.ImageView?
    }
}
