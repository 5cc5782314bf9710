/*
 * Exercises the older app's shopping sections through NCActivity under Robolectric: home,
 * card-linked offers, coupon codes and the Eggo navigation. OldAppHost's helpers are imported
 * directly. Each test first seeds the Process rule's servers and, where needed, picks a navigation
 * fragment with navigation(...). Only then does it start the activity, so the first screen loads
 * with that data and navigation. Screens are awaited with waitFor and until, and idle drains
 * pending main-thread work between steps. The card-linked test also calls newProcess and start
 * again to simulate a relaunch, keeping its server object and the account it recorded.
 */
package com.obletix.ciapp

import androidx.appcompat.widget.SearchView
import android.widget.EditText
import android.widget.TextView
import com.obletix.ciapp.OldAppHost.assertReadable
import com.obletix.ciapp.OldAppHost.back
import com.obletix.ciapp.OldAppHost.tree
import com.obletix.ciapp.OldAppHost.click
import com.obletix.ciapp.OldAppHost.idle
import com.obletix.ciapp.OldAppHost.view
import com.obletix.ciapp.OldAppHost.navigation
import com.obletix.ciapp.OldAppHost.newProcess
import com.obletix.ciapp.OldAppHost.pastFirstRun
import com.obletix.ciapp.OldAppHost.shown
import com.obletix.ciapp.OldAppHost.start
import com.obletix.ciapp.OldAppHost.tap
import com.obletix.ciapp.OldAppHost.texts
import com.obletix.ciapp.OldAppHost.top
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersHistoryFragment
import com.obletix.ciapp.ui.content.home.NCHomeFragment
import com.obletix.ciapp.ui.content.gallery.grocery.NCGroceryOffersGalleryFragment
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeDetailsFragment
import com.obletix.ciapp.OldAppHost.touchRow
import com.obletix.ciapp.OldAppHost.waitFor
import com.obletix.ciapp.start.until
import com.obletix.ciapp.redeem.apart
import com.obletix.ciapp.start.tappable
import com.obletix.ciapp.start.reach
import com.obletix.ciapp.OldAppHost.labelled
import com.obletix.ciapp.OldAppHost.views
import com.obletix.ciapp.ui.navigate.eggo.NCNavigationEggoTopStoresView
import android.widget.ImageView
import com.obletix.ciapp.ui.content.settings.settings.NCSettingsFragment
import com.obletix.ciapp.ui.navigate.zurbredo.NCNavigationZurbRedoFragment
import com.obletix.ciapp.ui.navigate.eggo.NCNavigationEggoFragment
import com.obletix.mobile.ui.widget.LUTitleBar
import android.view.View
import com.obletix.mobile.ui.widget.LUCustomActionButton
import com.obletix.ciapp.OldAppHost.logIn
import oldservers.AccountsServer
import oldservers.CardLinked
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older app's shopping jobs from NCActivity, against the older servers' replacements. */
@RunWith(RobolectricTestRunner::class)
class OldShoppingJobsTest {
    @get:Rule
    val process = OldAppHost.Process()
    /**
     * A getter, so each use reads the rule's current servers rather than a value captured at
     * construction.
     */
    private val servers get() = process.servers

    @Test
    fun homeShowsTheBestOffersOfBothServers() {
        // Popularity ranks a code among the coupon-code server's offers; this code is then
        // expected on the home screen.
        servers.couponCodes.coupon("Acme Shoes", "20% off sneakers", "SNEAK20").popularity = 5.0
        servers.cardLinked.offer("Corner Cafe", "10% back on coffee")
        // Called before start so the activity is built with this navigation fragment instead of
        // the default one.
        navigation(NCNavigationZurbRedoFragment::class.java)
        val activity = start().get().pastFirstRun()
        activity.tap(R.string.nc_navigation_zurbredo_fragment_tab_home)
        // The card-linked offer comes from the other server, so waiting for it means both servers'
        // offers have had time to arrive.
        activity.waitFor("10% back on coffee")
        assertTrue(activity.top() is NCHomeFragment)
        assertTrue("20% off sneakers" in activity.texts())
        // scrolled to the promo row, as a user scrolls, the screen reads
        val promo = activity.getString(R.string.nc_home_featured_gallery_podstyle_promo_cell_grocery_title)
        // The promo TextViews are matched by their exact text against the resource string, so a
        // change to that string still matches.
        reach { views().filter { it is TextView && it.text.toString() == promo }.toList() }
        // Run after the scroll, so readability is checked with the promo row in view.
        activity.assertReadable()
        assertFalse("no menu, no menu mark", activity.view<View>(R.id.menu_indicator).isShown)
        // the promo row opens the grocery section
        activity.tap(promo)
        assertTrue(activity.top() is NCGroceryOffersGalleryFragment)
    }

    @Test
    fun cardLinkedOffersSignInLinkACardAddAnOfferHistoryAndTerms() {
        val server = servers.cardLinked
        // Registered on the accounts server so that logIn below can succeed with this email and
        // password.
        servers.accounts.accounts["ann@example.com"] = AccountsServer.Account("ann@example.com", "secret1", 7)
        server.offer("Corner Cafe", "10% back on coffee")
        server.offer("Book Nook", "5 dollars back on 25")
        // pastFirstRun moves the fresh install past its first-run screens before any tab is
        // tapped.
        val activity = start().get().pastFirstRun()
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_save_to_card)
        activity.waitFor("10% back on coffee")
        // each offer's use-by date apart from the words before it
        assertTrue(activity.texts().any { apart(activity.getString(R.string.nc_fragment_use_by_date_prefix).trim(), Regex("\\d")).containsMatchIn(it) })
        // signed out, the section offers the log in; the app's account opens the card-linked session
        activity.tap(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_login)
        activity.logIn("ann@example.com", "secret1")
        // Once signed in, the toolbar's action changes to Link card, which is what is awaited
        // here.
        activity.waitFor(activity.getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_link_card))
        // The card-linked server sees the session only after the app has handled the log-in reply,
        // so idle runs inside the poll to let that work proceed.
        until { idle(); server.accounts.singleOrNull()?.sessionKey != null }
        // About one more second of idle rounds, twenty of 50 ms, lets follow-up requests finish
        // before Link card is tapped.
        repeat(20) { idle(); Thread.sleep(50) }
        activity.tap(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_link_card)
        // link a card: a wrong number is refused, a right one linked
        activity.view<EditText>(R.id.card_number_edittext).setText("4111 1111 1111 1112")
        activity.click(R.id.checkbox_email)
        activity.click(R.id.checkbox_terms)
        activity.click(R.id.link_card_button)
        activity.waitFor(activity.getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_not_valid_card))
        // The error dialog's visible Button is pressed to dismiss it before retrying.
        shown<android.widget.Button>().performClick()
        idle()
        activity.view<EditText>(R.id.card_number_edittext).setText("4111 1111 1111 1111")
        activity.click(R.id.link_card_button)
        // The clipped-offers label with a count of 0 shows that the card was linked and the
        // gallery came back.
        activity.waitFor(activity.getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_clipped_offers, 0))
        // The server keeps exactly one card for the account, recorded with its last four digits.
        assertEquals("1111", server.accounts[0].cards.values.single()["last4"])
        // the notifications go to the email the user ticked
        assertEquals("ann@example.com", server.accounts[0].updatedEmail)
        // add an offer to the card
        activity.waitFor(activity.getString(R.string.nc_cardlinked_offers_gallery_oldschool_static_table_cell_add_to_card))
        activity.tap(R.string.nc_cardlinked_offers_gallery_oldschool_static_table_cell_add_to_card)
        // The count rising from 0 to 1 confirms the add reached the server before the keys are
        // checked.
        activity.waitFor(activity.getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_clipped_offers, 1))
        // Exactly one offer, with id "1", is recorded as added to the card.
        assertEquals(setOf("1"), server.accounts[0].added.keys)
        activity.assertReadable()

        // a purchase with the card at the business: the history lists what the server recorded
        server.purchase("1111", "Corner Cafe", "4.50")
        activity.tap(activity.getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_clipped_offers, 1))
        activity.waitFor(activity.getString(R.string.nc_cardlinked_offers_on_card_oldschool_fragment_toolbar_show_history))
        activity.assertReadable()
        activity.tap(R.string.nc_cardlinked_offers_on_card_oldschool_fragment_toolbar_show_history)
        // The redemption-date prefix appears only once history rows have loaded.
        activity.waitFor(activity.getString(R.string.nc_cardlinked_offers_history_oldschool_fragment_redemption_date_prefix))
        val history = activity.top()
        assertTrue(history is NCCardLinkedOffersHistoryFragment)
        // The search is limited to the history fragment's own view so that the gallery rows behind
        // it cannot match.
        assertTrue(history.view!!.tree().any { it is TextView && it.text.toString() == "10% back on coffee" })
        val redeemed = apart(activity.getString(R.string.nc_cardlinked_offers_history_oldschool_fragment_redemption_date_prefix).trim(), Regex("\\d"))
        // The redemption date must stand apart from its prefix, as the use-by date does in the
        // gallery.
        assertTrue(activity.texts(history.view).any { redeemed.containsMatchIn(it) })
        activity.assertReadable()

        // new terms, a major update: on the next start the user accepts them before adding an offer
        server.latestTosVersion = "2.0"
        // A major update makes the app ask for acceptance before the next add-to-card.
        server.majorTosUpdate = true
        // Kept so the test can tell when the relaunched app has opened a new session.
        val session = server.accounts[0].sessionKey
        // Simulates a relaunch; the server object and the account it recorded are still used
        // afterwards.
        newProcess()
        // No pastFirstRun here, as the first run was already completed before the relaunch.
        val next = start().get()
        next.tap(R.string.nc_navigation_oldschool_fragment_tab_save_to_card)
        next.waitFor(next.getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_clipped_offers, 1))
        // A session key different from the saved one shows that the relaunched app signed in
        // again.
        until { idle(); server.accounts[0].sessionKey != session }
        repeat(20) { idle(); Thread.sleep(50) }
        // With terms pending, adding an offer leads to the terms prompt instead of adding it.
        next.tap(R.string.nc_cardlinked_offers_gallery_oldschool_static_table_cell_add_to_card)
        next.tap(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_update_tos_accept)
        assertFalse(next.view<View>(R.id.tosAcceptButton).isEnabled) // Accept waits for the box
        next.click(R.id.tosAcceptCheckbox)
        next.click(R.id.tosAcceptButton)
        // The server records the accepted version, so polling for "2.0" confirms the acceptance
        // was sent.
        until { idle(); server.accounts[0].tosVersion == "2.0" }
    }

    @Test
    fun anOfferEndingAtATimeOfDayShowsItsOwnUseByDate() {
        // The offer ends in the final milliseconds of the year's last day, so any rounding up or
        // shift past midnight would show a 2031 date.
        servers.cardLinked.offers += CardLinked.Offer("1", "Corner Cafe", "10% back on coffee", endDate = "2030-12-31 23:59:59.997")
        val activity = start().get().pastFirstRun()
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_save_to_card)
        activity.waitFor("10% back on coffee")
        // Both checks together pin the shown use-by year to 2030.
        assertTrue(activity.texts().any { "2030" in it })
        assertFalse(activity.texts().any { "2031" in it })
    }

    @Test
    fun eggoCouponCodesReturnToTheEggoHome() {
        // The only coupon code, whose merchant should appear among the top stores.
        servers.couponCodes.coupon("Bolt Books", "Buy 2 get 1", "BOOK3")
        // Selects the Eggo navigation before start, so the full-screen Eggo home is shown first.
        navigation(NCNavigationEggoFragment::class.java)
        val activity = start().get().pastFirstRun()
        // the home shows its top stores (the coupon-codes server's merchants, by their logos), its four sections and Settings
        until { views().filterIsInstance<NCNavigationEggoTopStoresView>().any { tappable(it) && it.findViewById<ImageView>(R.id.store_image)!!.drawable != null } }
        // The four section labels and Settings must each resolve to a tappable view.
        for (word in listOf(R.string.nc_navigation_eggo_fragment_coupon_code, R.string.nc_navigation_eggo_fragment_in_store,
                R.string.nc_navigation_eggo_fragment_card_linked_offers, R.string.nc_navigation_eggo_fragment_grocery_coupons, R.string.settings))
            assertTrue(tappable(labelled(activity.getString(word))))
        activity.assertReadable()
        activity.tap(R.string.nc_navigation_eggo_fragment_coupon_code)
        activity.waitFor("Buy 2 get 1")
        // Opening a section hides the full-screen navigation container.
        assertFalse(activity.view<View>(R.id.navigation_container).isShown)
        // the title bar's home action returns to the full-screen navigation
        val home = shown<LUTitleBar>().findViewById<View>(R.id.home_button)!!
        assertTrue(home.findViewById<View>(R.id.home_button_logo)!!.isShown)
        home.performClick()
        idle()
        // Back on the navigation, the section's offer text is no longer on screen.
        assertFalse("Buy 2 get 1" in activity.texts())
        assertTrue(activity.view<View>(R.id.navigation_container).isShown)
        activity.tap(R.string.settings)
        assertTrue(activity.top() is NCSettingsFragment)
    }

    @Test
    fun couponCodesTopByStoreSearchAndDetails() {
        val codes = servers.couponCodes
        // Acme Shoes gets two codes, and only this one has a popularity, so the top offers should
        // show it and not "Free laces".
        codes.coupon("Acme Shoes", "20% off sneakers", "SNEAK20").popularity = 5.0
        codes.coupon("Acme Shoes", "Free laces", "LACES")
        // A second store's code, awaited below as the sign that the top offers have loaded.
        codes.coupon("Bolt Books", "Buy 2 get 1", "BOOK3").popularity = 3.0
        navigation(NCNavigationZurbRedoFragment::class.java)
        val activity = start().get().pastFirstRun()
        activity.tap(R.string.nc_navigation_zurbredo_fragment_tab_shopping)
        activity.waitFor("Buy 2 get 1")
        assertFalse("the top offers give a store's best code", "Free laces" in activity.texts())

        // by store: the search's merchant list
        shown<LUCustomActionButton>().performClick()
        idle()
        // false leaves the query unsubmitted, which shows the search's merchant list with its
        // header.
        shown<SearchView>().setQuery("acme", false)
        activity.waitFor(activity.getString(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_search_header, "acme"))
        // The merchant's row opens that store's codes, where "Free laces" appears.
        touchRow("Acme Shoes")
        activity.waitFor("Free laces")
        back(activity)

        // a search of the codes: found, and nothing found
        shown<LUCustomActionButton>().performClick()
        idle()
        // true submits the query, which searches the codes themselves instead of the merchants.
        shown<SearchView>().setQuery("laces", true)
        activity.waitFor("Free laces")
        shown<SearchView>().setQuery("zzz", true)
        // A query matching no code shows the empty-search message.
        activity.waitFor(activity.getString(R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_coupons))
        back(activity)
        // Two Backs leave the search and return to the top offers.
        back(activity)

        // a code's details, and the code revealed
        assertFalse("Free laces" in activity.texts())
        // With "Free laces" not shown, this Get code belongs to the top code SNEAK20, which is
        // checked once it is revealed.
        activity.tap(R.string.nc_couponcode_type_get_code)
        assertTrue(activity.top() is NCCouponCodeDetailsFragment)
        // The code stays hidden on the details screen until the user asks for it.
        assertFalse("SNEAK20" in activity.texts())
        activity.tap(R.string.nc_couponcode_details_podstyle_fragment_get_code)
        activity.waitFor("SNEAK20")
        // Back closes the get-code screen, and the details stay
        back(activity)
        assertFalse("SNEAK20" in activity.texts())
        assertTrue(activity.top() is NCCouponCodeDetailsFragment)
        // The Back was consumed by the get-code screen, so the activity itself did not finish.
        assertFalse(activity.isFinishing)
    }
}
