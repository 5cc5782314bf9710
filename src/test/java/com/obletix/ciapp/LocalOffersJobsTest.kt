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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older app's local offers (O9) from NCActivity, against the offer servers' replacements. */
@RunWith(RobolectricTestRunner::class)
class LocalOffersJobsTest {
    private val host = OldAppHost
    @get:Rule
    val process = OldAppHost.Process()
    private val servers get() = process.servers

    @Test
    fun o9_localOffersNearTheZipCodeAndAnOffersStore() = with(host) {
        val activity = openSettings()
        activity.tapRow(R.string.nc_settings_fragment_my_location)
        activity.view<CheckBox>(R.id.checkbox).performClick()
        activity.view<EditText>(R.id.edit).setText("60601")
        activity.click(R.id.button)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_offers)
        until { activity.texts().contains("Lakeside Pizza") }

        var row = labelled("Lakeside Pizza")
        while (row.parent !is ListView) row = row.parent as View
        val list = row.parent as ListView
        list.performItemClick(row, list.getPositionForView(row), 0)
        idle()
        assertTrue(activity.top() is NCLocalOfferDetailsFragment)
        // the store's address and phone come with the offer's additional info, after the details show
        until { activity.view<TextView>(R.id.pod_address).run { isShown && text.startsWith("12 Main St") } }
        assertEquals("312-555-0100", activity.view<TextView>(R.id.pod_phone).text.toString())
    }

    @Test
    fun o9_localOffersNearTheDevicesPlace() = with(host) {
        val activity = start().get().pastFirstRun()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        deviceLocation(41.8802, -87.6301)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_offers)
        until { activity.texts().contains("Lakeside Pizza") }
        activity.assertReadable()
    }

}
