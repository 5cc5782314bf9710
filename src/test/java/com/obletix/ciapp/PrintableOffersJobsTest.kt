/*
 * Covers printable offers for a ZIP code set in My Location: listing by category, search, details,
 * clipping, sorting by category, and the cart's removal and email. Both tests begin with
 * printableOffersFor, which OldPrintingJobsTest also uses together with tapIn. The helpers find a
 * shown TextView by exact text, climb its parents to the ListView row, and click within that row,
 * then call idle so the screen settles before the next step.
 */
package com.obletix.ciapp

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.obletix.ciapp.start.tapView
import com.obletix.ciapp.start.until
import com.obletix.ciapp.ui.content.gallery.printable.NCEmailPrintableOffersFragment
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOfferDetailsFragment
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOffersCartFragment
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOffersGalleryFragment
import com.obletix.ciapp.ui.shared.templates.chooser.NCChooserFragmentTemplate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The older app's printable offers and their cart from NCActivity, against the offer servers' replacements. */
@RunWith(RobolectricTestRunner::class)
class PrintableOffersJobsTest {
    /**
     * Used with with(host) so that OldAppHost's extension helpers resolve on the activity.
     */
    private val host = OldAppHost
    @get:Rule
    val process = OldAppHost.Process()
    /**
     * A getter, so the rule's servers are read at each use.
     */
    private val servers get() = process.servers

    @Test
    fun printableOffersListByCategorySearchDetailsAndClip() = with(host) {
        val activity = printableOffersFor("60601")
        // national offers by category (the ZIP code's own lie below)
        assertEquals(listOf("Household", "Sparkle", "Breakfast", "Crunchy Oats"),
            activity.texts().filter { it in listOf("Household", "Sparkle", "Breakfast", "Crunchy Oats") })

        // The title bar's primary control opens the offer search here.
        activity.control(1)
        // Unsubmitted queries filter the list, so the test waits for the list to change rather
        // than for a submit.
        activity.find<SearchView>().setQuery("coffee", false)
        until { !activity.texts().contains("Crunchy Oats") }
        assertTrue(activity.texts().contains("Morning Brew"))
        activity.find<SearchView>().setQuery("caviar", false)
        until { activity.texts().contains(activity.getString(R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_coupons)) }
        // Leaving the search brings back the full gallery, awaited by its "Crunchy Oats" row.
        back(activity)
        until { activity.texts().contains("Crunchy Oats") }

        activity.tapIn("Sparkle", R.string.nc_printable_offers_gallery_oldschool_static_table_cell_details)
        assertTrue(activity.top() is NCPrintableOfferDetailsFragment)
        assertEquals("Save \$2.00 on any Sparkle dish soap", activity.view<TextView>(R.id.pod_l1).text.toString())
        // The details screen's button clips the offer, and the assertions below check the return
        // and the clipped label.
        activity.click(R.id.button) // clip: back to the gallery, where it shows clipped
        assertTrue(activity.top() is NCPrintableOffersGalleryFragment)
        assertTrue(activity.texts().contains(activity.getString(R.string.nc_printable_offers_gallery_oldschool_static_table_cell_clipped)))
        activity.assertReadable()

        activity.control(2) // sort: the categories to choose from
        idle()
        // The category chooser is pushed on top of the gallery.
        assertTrue(activity.top() is NCChooserFragmentTemplate)
        // Picking a category closes the chooser and returns to the gallery.
        tapView(labelled("Breakfast"))
        idle()
        assertTrue(activity.top() is NCPrintableOffersGalleryFragment)
    }

    @Test
    fun clippedOffersInTheCartAreRemovedAndEmailed() = with(host) {
        val activity = printableOffersFor("60601")
        // Each tapIn clips by tapping the Clip label inside the row that shows the offer's name.
        activity.tapIn("Crunchy Oats", R.string.nc_printable_offers_gallery_oldschool_static_table_cell_clip)
        activity.tapIn("Sparkle", R.string.nc_printable_offers_gallery_oldschool_static_table_cell_clip)
        activity.tap(R.string.nc_printable_offers_gallery_oldschool_fragment_button_view_clipped)
        assertTrue(activity.top() is NCPrintableOffersCartFragment)
        assertTrue(activity.texts().containsAll(listOf("Crunchy Oats", "Sparkle")))
        activity.assertReadable()
        activity.control(1) // edit
        // The search is limited to the cart's own view, so the gallery row with the same name
        // behind it is not chosen.
        activity.tapRowWith("Sparkle", activity.top().view!!)
        activity.control(1) // delete the selected
        // Deletion finishes asynchronously, so the cart view is polled until "Sparkle" is gone.
        until { !activity.texts(activity.top().view!!).contains("Sparkle") }
        assertTrue(activity.texts(activity.top().view!!).contains("Crunchy Oats"))
        back(activity)

        // Sparkle is clipped again so the emailed cart holds both offers.
        activity.tapIn("Sparkle", R.string.nc_printable_offers_gallery_oldschool_static_table_cell_clip)
        activity.tap(R.string.nc_printable_offers_gallery_oldschool_fragment_button_view_clipped)
        activity.tap(R.string.nc_printable_offers_cart_oldschool_fragment_button_email_coupons)
        assertTrue(activity.top() is NCEmailPrintableOffersFragment)
        activity.view<EditText>(R.id.edit).setText("shopper@example.com")
        activity.click(R.id.button)
        // The toast is polled because the email is sent in the background.
        until { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.nc_email_printable_offers_oldschool_fragment_msg_email_sent) }
        // Ids are sorted before comparing, so the order in which the server received them does not
        // matter.
        assertEquals(listOf("shopper@example.com" to listOf("1001", "1003")), servers.offers.emailsSent.map { it.first to it.second.sorted() })
    }

    /** My Location set to the ZIP code, then the Coupons tab: its offers once loaded. */
    fun printableOffersFor(zip: String) = with(host) {
        // openSettings gives an activity already showing Settings.
        val activity = openSettings()
        activity.tapRow(R.string.nc_settings_fragment_my_location)
        // The checkbox is toggled before the ZIP code is typed.
        activity.view<CheckBox>(R.id.checkbox).performClick()
        activity.view<EditText>(R.id.edit).setText(zip)
        activity.click(R.id.button)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_coupons)
        // Returns only once the offers have loaded, shown by the "Crunchy Oats" row.
        until { activity.texts().contains("Crunchy Oats") }
        activity
    }


    /** Taps the title bar's control ([id]: 1 primary, 2 secondary). */
    private fun NCActivity.control(id: Int) = with(host) {
        // Matches the first shown view whose raw id equals the number given; first() fails the
        // test if none is shown.
        window.decorView.tree().first { it.id == id && it.isShown }.performClick()
        until { true }
    }

    /** Taps the view showing [label] in the list row that shows [text]. */
    fun NCActivity.tapIn(text: String, label: Int) = with(host) {
        // The first shown TextView whose text equals the given text exactly; first() fails the
        // test when none matches.
        var row = window.decorView.tree().first { it is TextView && it.isShown && it.text.toString() == text }
        // Climbs from the text to the ListView's direct child, which is the row.
        while (row.parent !is ListView) row = row.parent as View
        // Only the row's own subtree is searched, so the same label in other rows is not tapped.
        var button = row.tree().first { it is TextView && it.isShown && it.text.toString() == getString(label) }
        // The label's TextView may not take clicks itself, so the nearest clickable ancestor is
        // clicked.
        while (!button.isClickable) button = button.parent as View
        button.performClick()
        idle()
    }

    /** Taps the list row that shows [text]. */
    private fun NCActivity.tapRowWith(text: String, root: View = window.decorView) = with(host) {
        var row = root.tree().first { it is TextView && it.isShown && it.text.toString() == text }
        // Climbs from the text to the ListView's direct child, which is the row.
        while (row.parent !is ListView) row = row.parent as View
        val list = row.parent as ListView
        // getPositionForView gives the row's position in the adapter, which goes with its item id
        // to the click.
        val position = list.getPositionForView(row)
        // performItemClick runs the list's item-click listener as a tap on that row would.
        list.performItemClick(row, position, list.adapter.getItemId(position))
        idle()
    }
}
