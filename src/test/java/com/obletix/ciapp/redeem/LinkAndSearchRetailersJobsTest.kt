/*
 * Drives the Redeem tab's retailer search and card linking under Robolectric against the M2 test
 * server. Each test runs after signIn has created the user and starts the app on the tab. It then
 * clicks and types on real views, polling with await until the expected controller or text
 * appears. The link test finally reads the stored retailer back through RetailerApi.
 */
package com.obletix.ciapp.redeem

import android.os.Looper
import android.widget.EditText
import app.account.repository.AccountRepository2
import app.redeem.domain.RetailerApi
import app.resource.state.ResourceState
import com.google.android.material.button.MaterialButton
import com.obletix.ciapp.R
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.redeem.view.LinkRetailerController
import com.obletix.ciapp.redeem.view.RetailersController
import com.obletix.ciapp.redeem.view.RetailersSearchController
import com.obletix.ciapp.start.tapView
import com.obletix.ciapp.retailers.model.RetailerModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Search retailers and link a retailer's card from the Redeem tab, against the M2
 * replacement.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class LinkAndSearchRetailersJobsTest {
    @get:Rule
    val host = M2TestHost()

    @Before
    fun signIn() {
        // blockingLast waits for the sign-up stream to end, so the account exists on the server
        // before any test starts the app.
        KoinContextHandler.get().get<AccountRepository2>().signUp("kim@example.com", "secret12", "10001").blockingLast()
    }

    @Test
    fun searchingFindsTheRetailerByName() {
        val app = startOnTab(R.id.navigation_redeem)
        // Only a shown search bar is clicked; await keeps polling until one is, and on timeout it
        // fails listing the screen's texts.
        app.await("search bar") { app.findViewById<android.view.View>(R.id.searchBarClickButton)?.takeIf { it.isShown } }.performClick()
        val search = app.await("search") { app.screen as? RetailersSearchController }

        val field = app.await("search field") { search.view?.let { shownViews<EditText>(it).firstOrNull() } }
        field.setText("green")
        app.awaitText("Greenway Market")
        assertFalse("Corner Pharmacy" in app.texts())
        // no store matches: the box says so, the query apart from its words
        field.setText("bakery")
        // apart needs at least one space, with marks allowed, between the message and the query,
        // so a message glued to "bakery" keeps this await failing.
        app.await("no match") { app.texts().firstOrNull { apart(app.getString(R.string.retailersSearchScreen_noMatchingOffers_text).trim(), "bakery").containsMatchIn(it) } }
    }

    @Test
    fun aCardNumberIsLinkedAndTheFlowCloses() {
        val app = startOnTab(R.id.navigation_redeem)
        // awaitViewBeside climbs from the retailer's name to the nearest ancestor holding a shown
        // link button, and that button's label must contrast at least 3:1 with its fill.
        touch(app.awaitViewBeside("Greenway Market", R.id.linkButton).also { assertWordReads(it as MaterialButton) })
        val link = app.await("link screen") { findIn(app.screen) { it is LinkRetailerController } }
        app.awaitText("Greenway Market Card")
        assertFalse(app.texts().any { "Res(" in it })
        // with no number typed the button is disabled: the start's tap, as a finger's, links nothing (M2 gets no card in 2 s)
        tapView(app.await("link button") { link.view?.findViewById<android.view.View>(R.id.linkCardButton) })
        // Twenty rounds of 100 ms, on the main looper's clock and in real time, give the app about
        // 2 s to send a link before the server's cards are checked.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
        assertEquals(emptyMap<String, String>(), host.server.users.getValue("kim@example.com").cards)

        app.await("card field") { link.view?.let { shownViews<EditText>(it).firstOrNull() } }.setText("4000123")
        app.await("link button enabled") { link.view?.findViewById<android.view.View>(R.id.linkCardButton)?.takeIf { it.isEnabled } }.performClick()

        app.await("back on the retailers") { app.screen as? RetailersController }
        // filter skips loading states, so blockingFirst returns the first successful read of the
        // retailer.
        val retailer = KoinContextHandler.get().get<RetailerApi>().getRetailer("retailer-1").filter { it is ResourceState.Success }.blockingFirst()
        assertEquals(RetailerModel.UserLinkState.LoyaltyCard("4000123", RetailerModel.IdentifierType.LOYALTY_NUMBER),
            (retailer as ResourceState.Success).value.userLinkState)
    }
}
