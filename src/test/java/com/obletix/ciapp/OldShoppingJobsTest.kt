package com.obletix.ciapp

import androidx.appcompat.widget.SearchView
import com.obletix.ciapp.OldAppHost.idle
import com.obletix.ciapp.OldAppHost.navigation
import com.obletix.ciapp.OldAppHost.newProcess
import com.obletix.ciapp.OldAppHost.oldServers
import com.obletix.ciapp.OldAppHost.pastFirstRun
import com.obletix.ciapp.OldAppHost.shown
import com.obletix.ciapp.OldAppHost.start
import com.obletix.ciapp.OldAppHost.tap
import com.obletix.ciapp.OldAppHost.texts
import com.obletix.ciapp.OldAppHost.top
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeDetailsFragment
import com.obletix.ciapp.OldAppHost.touchRow
import com.obletix.ciapp.OldAppHost.waitFor
import com.obletix.ciapp.ui.navigate.zurbredo.NCNavigationZurbRedoFragment
import com.obletix.mobile.ui.widget.LUCustomActionButton
import oldservers.OldServers
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older app's shopping jobs (O1, O7, O8) from NCActivity, against the older servers' replacements. */
@RunWith(RobolectricTestRunner::class)
class OldShoppingJobsTest {
    private lateinit var servers: OldServers

    @Before
    fun setUp() {
        newProcess()
        servers = oldServers()
    }

    @After
    fun tearDown() = servers.stop()

    @Test
    fun o8_couponCodesTopByStoreSearchAndDetails() {
        val codes = servers.couponCodes
        codes.coupon("Acme Shoes", "20% off sneakers", "SNEAK20").popularity = 5.0
        codes.coupon("Acme Shoes", "Free laces", "LACES")
        codes.coupon("Bolt Books", "Buy 2 get 1", "BOOK3").popularity = 3.0
        navigation(NCNavigationZurbRedoFragment::class.java)
        val activity = start().get().pastFirstRun()
        activity.tap(R.string.nc_navigation_zurbredo_fragment_tab_shopping)
        activity.waitFor("Buy 2 get 1")
        assertFalse("the top offers give a store's best code", "Free laces" in activity.texts())

        // by store: the search's merchant list
        shown<LUCustomActionButton>().performClick()
        idle()
        shown<SearchView>().setQuery("acme", false)
        activity.waitFor(activity.getString(R.string.nc_couponcode_top_offers_gallery_oldschool_fragment_search_header, "acme"))
        println(activity.texts())
        touchRow("Acme Shoes")
        activity.waitFor("Free laces")
        activity.onBackPressed()
        idle()

        // a search of the codes: found, and nothing found
        shown<LUCustomActionButton>().performClick()
        idle()
        shown<SearchView>().setQuery("laces", true)
        activity.waitFor("Free laces")
        shown<SearchView>().setQuery("zzz", true)
        activity.waitFor(activity.getString(R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_coupons))
        activity.onBackPressed()
        activity.onBackPressed()
        idle()

        // a code's details, and the code revealed
        assertFalse("Free laces" in activity.texts())
        activity.tap(R.string.nc_couponcode_type_get_code)
        assertTrue(activity.top() is NCCouponCodeDetailsFragment)
        assertFalse("SNEAK20" in activity.texts())
        activity.tap(R.string.nc_couponcode_details_podstyle_fragment_get_code)
        activity.waitFor("SNEAK20")
    }
}
