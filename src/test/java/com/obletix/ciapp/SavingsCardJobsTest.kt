/*
 * Drives the older app under Robolectric through its savings-card jobs and checks the outcome on
 * the offer servers' replacements held by the OldAppHost rule. Each test opens the settings and
 * signs in through signedIn, which first puts the account on the accounts replacement; user id
 * 7001 is the one later checks of cardsOf("7001") read. The tests then tap through the screens
 * with the host's helpers and wait on screen or server state with until. Two tests start again
 * with newProcess so that a later start picks up the kept location, account and navigation choice.
 */
package com.obletix.ciapp

import android.content.Context
import android.content.DialogInterface
import android.widget.CheckBox
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.obletix.ciapp.start.until
import com.obletix.ciapp.OldAppHost.logIn
import com.obletix.ciapp.ui.content.settings.settings.NCSettingsFragment
import com.obletix.ciapp.ui.content.settings.savingcard.availablecards.NCAvailableCardsFragment
import com.obletix.ciapp.ui.navigate.zurbredo.NCNavigationZurbRedoFragment
import com.obletix.mobile.manager.LMManagerFactory
import oldservers.AccountsServer
import oldservers.SavingsCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The older app's savings cards and savings-card offers from NCActivity, against the offer servers' replacements. */
@RunWith(RobolectricTestRunner::class)
class SavingsCardJobsTest {
    private val host = OldAppHost
    @get:Rule
    val process = OldAppHost.Process()
    /**
     * A getter rather than a stored value, so it reads the rule's process on each access.
     */
    private val servers get() = process.servers

    @Test
    fun aSignedInUserAddsListsAndDeletesASavingsCard() = with(host) {
        // From here on the user is 7001, whose cards the server's cardsOf("7001") returns.
        val activity = openSettings().signedIn()
        activity.tapRow(R.string.nc_settings_fragment_account)
        activity.click(R.id.add_savings_card_button)
        // The store list comes from the server, so the test waits for the merchant before tapping
        // it.
        until { activity.texts().contains("Corner Market") }
        activity.tapRowWith("Corner Market")
        activity.assertReadable()

        // A four-digit number is refused: the failure dialog shows and nothing is stored for the
        // user.
        activity.view<EditText>(R.id.card_number_edittext).setText("1234")
        activity.click(R.id.button)
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertTrue("an invalid number is refused", servers.offers.cardsOf("7001").isEmpty())
        assertEquals(activity.getString(R.string.nc_add_card_oldschool_fragment_add_card_failed_message),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // Dismissing the dialog leaves the same form open, so the second number is typed into it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        activity.view<EditText>(R.id.card_number_edittext).setText("432100001111")
        activity.click(R.id.button)
        // Success returns to the card list, with the merchant above the available-cards header;
        // the server then holds one card, store 101 with the typed number.
        until { activity.top() is NCAvailableCardsFragment && activity.isMine("Corner Market") }
        assertEquals(listOf("101" to "432100001111"), servers.offers.cardsOf("7001").map { it.storeId to it.number })

        activity.tapRowWith("Corner Market") // my card
        // Deleting asks for confirmation; after the positive button the merchant is no longer
        // above the header and the server's list is empty.
        activity.click(R.id.delete_button)
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { activity.top() is NCAvailableCardsFragment && !activity.isMine("Corner Market") }
        assertTrue(servers.offers.cardsOf("7001").isEmpty())
    }

    @Test
    fun savingsCardOffersListAndOneLoadsToTheUsersCard() = with(host) {
        // The card is on the server before sign-in, so the offer added later has a card of the
        // user's to be loaded onto.
        servers.offers.cardsOf("7001") += SavingsCard("101", "432100001111")
        // My Location's ZIP code, then the next start on the navigation with the grocery section (as in o16)
        openSettings().signedIn().apply {
            tapRow(R.string.nc_settings_fragment_my_location)
            view<CheckBox>(R.id.checkbox).performClick()
            view<EditText>(R.id.edit).setText("60601")
            click(R.id.button)
        }
        newProcess()
        // Written after newProcess and before start, so the new start reads it; commit writes it
        // synchronously, unlike apply.
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
            .putString("mobile.ui.navigation", NCNavigationZurbRedoFragment::class.java.name).commit()
        val activity = start().get()
        activity.tap(R.string.nc_navigation_zurbredo_fragment_tab_grocery)
        activity.tap(R.string.nc_grocery_offers_gallery_oldschool_fragment_tab_savings_card)
        until { activity.texts().containsAll(listOf("Crisp Chips", "Fizz Cola")) }

        activity.addToCard("Crisp Chips") // its details
        activity.tap(R.string.nc_savingscard_offer_details_oldschool_fragment_button_add)
        // Loading is checked on the server first: its loadedToCard holds the card's number paired
        // with the offer's id; then the gallery shows the added-to-card text.
        until { servers.offers.loadedToCard.contains("432100001111" to "2001") }
        until { activity.texts().contains(activity.getString(R.string.nc_savingscard_offers_gallery_oldschool_static_table_cell_added_to_card)) }
    }

    @Test
    fun savingsCardOffersStayShownWhenTheirReloadFails() = with(host) {
        openSettings().signedIn().apply {
            tapRow(R.string.nc_settings_fragment_my_location)
            view<CheckBox>(R.id.checkbox).performClick()
            view<EditText>(R.id.edit).setText("60601")
            click(R.id.button)
        }
        navigation(NCNavigationZurbRedoFragment::class.java)
        /** The texts of the savings-card offers a new start shows once their load has ended. */
        fun savingsCardOffers(): List<String> {
            // Each call is a fresh start, so checks after the server stops see only what the app
            // kept, not the running activity.
            newProcess()
            val activity = start().get()
            activity.tap(R.string.nc_navigation_zurbredo_fragment_tab_grocery)
            activity.tap(R.string.nc_grocery_offers_gallery_oldschool_fragment_tab_savings_card)
            // Waits on the offer manager itself rather than on texts, so a failed reload also
            // counts as ended.
            until { !LMManagerFactory.getInstance().savingsCardOfferManager.isLoadingOffers }
            idle()
            return activity.texts(activity.window.decorView)
        }
        assertTrue(savingsCardOffers().contains("Crisp Chips")) // loaded and kept
        servers.stop() // then the device has no connection to the offers' server
        Thread.sleep(4_000) // and the offers are older than their reload interval (3600 ms)
        // Checked on two starts after the stop, so the offers survive more than one failed reload;
        // the 4000 ms sleep is 400 ms past the 3600 ms interval.
        repeat(2) { assertTrue("the kept offers stay when their reload fails", savingsCardOffers().contains("Crisp Chips")) }
    }

    /** From the settings, the user (user id 7001 on the accounts' replacement) logs in; the account is kept for later starts. */
    private fun NCActivity.signedIn() = apply {
        // The account is put on the accounts replacement before the login row is tapped, so the
        // credentials logIn types match it.
        servers.accounts.accounts["shopper@example.com"] = AccountsServer.Account("shopper@example.com", "secret1", 7001)
        with(host) { tapRow(R.string.nc_settings_fragment_login) }
        logIn("shopper@example.com", "secret1")
        // Sign-in counts as done once the settings fragment is back on top.
        until { with(host) { top() } is NCSettingsFragment }
    }


    /** The merchant is listed under my savings cards (above the available ones). */
    private fun NCActivity.isMine(merchant: String) = with(host) { texts(top().view!!) }.let {
        // Uses the first occurrence of each text. Example: texts [Corner Market, header, Other]
        // give 0 in 0 until 1, true; a missing merchant gives -1, outside the range, and a missing
        // header gives the empty range 0 until -1, both false.
        it.indexOf(merchant) in 0 until it.indexOf(getString(R.string.nc_available_cards_oldschool_fragment_available_savings_cards))
    }

    /** Taps the add-to-card action of the gallery's row that shows [text]. */
    private fun NCActivity.addToCard(text: String) = with(host) {
        // Climbs from the shown TextView to the ListView's direct child, the row, whose details
        // button is then clicked.
        var row = window.decorView.tree().first { it is TextView && it.isShown && it.text.toString() == text }
        while (row.parent !is ListView) row = row.parent as View
        row.findViewById<View>(R.id.button_details)!!.performClick()
        idle()
    }

    /** Taps the list row that shows [text] on the top screen. */
    private fun NCActivity.tapRowWith(text: String) = with(host) {
        var row = top().view!!.tree().first { it is TextView && it.isShown && it.text.toString() == text }
        // The view directly under the ListView is the item view the list knows, so
        // getPositionForView can map it to an adapter position.
        while (row.parent !is ListView) row = row.parent as View
        val list = row.parent as ListView
        val position = list.getPositionForView(row)
        // With that position and the adapter's id, the list's item-click listener gets the same
        // arguments as from a real tap.
        list.performItemClick(row, position, list.adapter.getItemId(position))
        idle()
    }
}
