/*
 * Opens the older app's local offers tab against the offer servers' replacements, located once by
 * a zip code typed in settings and once by the device's own fix. The zip-code test adds an offer
 * whose store has no phone. It opens that offer and an offer the servers already hold from the
 * list, and compares the address and phone lines on the details screen.
 */
package com.obletix.ciapp

import android.Manifest
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.obletix.ciapp.start.deviceLocation
import com.obletix.ciapp.start.until
import com.obletix.ciapp.ui.content.gallery.local.NCLocalOfferDetailsFragment
import oldservers.Offer
import oldservers.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older app's local offers from NCActivity, against the offer servers' replacements. */
@RunWith(RobolectricTestRunner::class)
class LocalOffersJobsTest {
    private val host = OldAppHost
    @get:Rule
    val process = OldAppHost.Process()
    /**
     * A getter, so each read takes the servers of the process the rule holds at that moment.
     */
    private val servers get() = process.servers

    @Test
    fun localOffersNearTheZipCodeAndAnOffersStore() = with(host) {
        val deli = Store("202", "Harbor Deli", "8 Lake St", "Chicago", "IL", "60601", latitude = 41.885, longitude = -87.625)
        servers.offers.offers += Offer("3002", "local", "Harbor Deli", "Free drink", "with any sandwich", "60", "Restaurants", 0,
            zip = "60601", latitude = 41.885, longitude = -87.625, stores = listOf(deli))
        val activity = openSettings()
        activity.tapRow(R.string.nc_settings_fragment_my_location)
        // Unchecking device location enables the zip field, and the button then saves the typed
        // code.
        activity.view<CheckBox>(R.id.checkbox).performClick()
        activity.view<EditText>(R.id.edit).setText("60601")
        activity.click(R.id.button)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_offers)
        until { activity.texts().contains("Lakeside Pizza") }

        var row = labelled("Lakeside Pizza")
        // Climbs from the labelled text to the ListView's direct child, the row view that
        // performItemClick and getPositionForView need.
        while (row.parent !is ListView) row = row.parent as View
        val list = row.parent as ListView
        // The item id passed is 0; the row and its position select the offer.
        list.performItemClick(row, list.getPositionForView(row), 0)
        idle()
        assertTrue(activity.top() is NCLocalOfferDetailsFragment)
        // the store's address and phone come with the offer's additional info, after the details show
        until { activity.view<TextView>(R.id.pod_address).run { isShown && text.startsWith("12 Main St") } }
        assertEquals("312-555-0100", activity.view<TextView>(R.id.pod_phone).text.toString())

        // a store with no phone number: its address shows, and no phone
        back(activity)
        row = labelled("Harbor Deli")
        while (row.parent !is ListView) row = row.parent as View
        list.performItemClick(row, list.getPositionForView(row), 0)
        idle()
        until { activity.view<TextView>(R.id.pod_address).run { isShown && text.startsWith("8 Lake St") } }
        assertEquals("", activity.view<TextView>(R.id.pod_phone).text.toString())
    }

    @Test
    fun localOffersNearTheDevicesPlace() = with(host) {
        val activity = start().get().pastFirstRun()
        // Fine location is granted before the fix, so the tab can place the user by the device
        // rather than by a zip code.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        deviceLocation(41.8802, -87.6301)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_offers)
        until { activity.texts().contains("Lakeside Pizza") }
        activity.assertReadable()
    }

}
