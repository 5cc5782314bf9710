/*
 * Runs the older app's jobs through NCActivity under Robolectric, one user path per test. The
 * paths cover moving between sections, the first-run tutorial and terms, location and notification
 * settings, About and usage sharing, the grocery and shopping navigation, the debug settings
 * behind the handshake, the nearby notification's offer details, and a geofence entry. Kept values
 * are checked after a recreate or after a newProcess start. DebugSettingsApp is registered as the
 * settings provider, and the debug test switches its static debugMode flag.
 */
package com.obletix.ciapp

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationClient
import com.obletix.ciapp.OldAppHost.app
import com.obletix.ciapp.OldAppHost.newProcess
import com.obletix.ciapp.OldAppHost.start
import com.obletix.ciapp.OldAppHost.idle
import com.obletix.ciapp.OldAppHost.config
import com.obletix.ciapp.OldAppHost.back
import com.obletix.ciapp.OldAppHost.pastFirstRun
import com.obletix.ciapp.OldAppHost.openSettings
import com.obletix.ciapp.OldAppHost.shown
import com.obletix.ciapp.OldAppHost.top
import com.obletix.ciapp.OldAppHost.hosted
import com.obletix.ciapp.OldAppHost.view
import com.obletix.ciapp.OldAppHost.click
import com.obletix.ciapp.OldAppHost.find
import com.obletix.ciapp.OldAppHost.tap
import com.obletix.ciapp.OldAppHost.tapRow
import com.obletix.ciapp.OldAppHost.startFromTheNearbyNotification
import com.obletix.ciapp.start.deviceLocation
import com.obletix.ciapp.ui.content.agreement.NCAgreementFragment
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersGalleryFragment
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOfferDetailsFragment
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeDetailsFragment
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeTopOffersGalleryFragment
import com.obletix.ciapp.ui.content.gallery.grocery.NCGroceryOffersGalleryFragment
import com.obletix.ciapp.ui.content.gallery.local.NCLocalOffersGalleryFragment
import com.obletix.ciapp.ui.content.gallery.nearby.NCNearbyOffersGalleryFragment
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOffersGalleryFragment
import com.obletix.ciapp.ui.content.gallery.savingscard.NCSavingsCardOffersGalleryFragment
import com.obletix.ciapp.ui.content.gallery.shopping.NCShoppingGalleryFragment
import com.obletix.ciapp.ui.content.gallery.showandsave.NCShowAndSaveOffersGalleryFragment
import com.obletix.ciapp.ui.content.settings.about.NCAboutFragment
import com.obletix.ciapp.ui.content.settings.about.oldschool.NCAboutDetailOldSchoolFragment
import com.obletix.ciapp.ui.content.settings.settings.NCSettingsFragment
import com.obletix.ciapp.ui.content.tos.NCToSFragment
import com.obletix.ciapp.ui.content.welcome.NCWelcomeFragment
import com.obletix.ciapp.ui.debug.NCDebugFragment
import com.obletix.ciapp.ui.navigate.zurbredo.NCNavigationZurbRedoFragment
import com.obletix.ciapp.ui.root.NCRootFragment
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel
import com.obletix.mobile.foundation.model.location.LFAddressModel
import com.obletix.mobile.foundation.model.location.LFLocation
import com.obletix.mobile.foundation.model.retail.LFMerchantModel
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel
import com.obletix.mobile.manager.LMManagerFactory
import com.obletix.mobile.manager.location.GMSGeofenceTransitionBroadcastReceiver
import com.obletix.mobile.ui.LUSecretHandshakeFragment
import org.apache.commons.codec.digest.DigestUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The older app's jobs from its host: NCActivity started as the geo-offer notification's intent
 * starts it, on the application the manifest names, and the screens reached as a user taps.
 * Its host (OldAppHost) is the one the other older-app job tests reuse.
 */
@RunWith(RobolectricTestRunner::class)
class NCActivityJobsTest {
    /**
     * Each test runs in the host's Process rule, the same rule the local-offer tests use, and
     * calls OldAppHost's helpers through the imports.
     */
    @get:Rule
    val process = OldAppHost.Process()

    @Test
    fun opensOnCouponsAndMovesBetweenSections() {
        // After pastFirstRun the first section expected is the printable gallery, and each tab tap
        // replaces top() with that tab's gallery.
        val activity = start().get().pastFirstRun()
        assertTrue(activity.top() is NCPrintableOffersGalleryFragment)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_save_to_card)
        assertTrue(activity.top() is NCCardLinkedOffersGalleryFragment)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_offers)
        assertTrue(activity.top() is NCLocalOffersGalleryFragment)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_settings)
        assertTrue(activity.top() is NCSettingsFragment)
        // About is pushed over Settings, so a single back returns to Settings.
        activity.tapRow(R.string.nc_settings_fragment_about)
        assertTrue(activity.top() is NCAboutFragment)
        back(activity)
        assertTrue(activity.top() is NCSettingsFragment)
    }

    @Test
    fun firstRunShowsTheTutorialAndTermsOnce() {
        // Without pastFirstRun, a first start is expected to show the welcome tutorial, which two
        // next taps and a done tap leave for the agreement screen.
        val activity = start().get()
        assertTrue(activity.shown() is NCWelcomeFragment)
        activity.click(R.id.next)
        activity.click(R.id.next)
        activity.click(R.id.done)
        assertTrue(activity.shown() is NCAgreementFragment)
        activity.click(R.id.button_view)
        assertTrue(activity.shown() is NCToSFragment)
        // The terms page must load the URL that the host's config gives for
        // mobile.license.agreement.url; back from it returns to the agreement.
        assertEquals(config("mobile.license.agreement.url"), shadowOf(activity.find<WebView>()).lastLoadedUrl)
        back(activity)
        assertTrue(activity.shown() is NCAgreementFragment)
        activity.click(R.id.button_accept)
        assertTrue(activity.shown() is NCRootFragment)

        // The later start follows newProcess, so skipping both tutorial and terms there depends on
        // the acceptance being stored beyond the first process.
        newProcess()
        assertTrue("a later start goes straight to the sections", start().get().shown() is NCRootFragment)
    }

    @Test
    fun anOlderReleasesZipCodeIsKeptOnTheFirstStart() {
        // commit writes synchronously, so the zip code an earlier release would have left under
        // ZIP_LOCATION is in place before the first start reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ZIP_LOCATION", "60601").commit()
        val activity = openSettings()
        activity.tapRow(R.string.nc_settings_fragment_my_location)
        // A stored zip code turns device location off and fills the field with that code.
        assertFalse(activity.view<CheckBox>(R.id.checkbox).isChecked)
        assertEquals("60601", activity.view<EditText>(R.id.edit).text.toString())
    }

    @Test
    fun myLocationTakesAZipCodeAndNotificationsToggle() {
        val activity = openSettings()
        activity.tapRow(R.string.nc_settings_fragment_my_location)
        val device = activity.view<CheckBox>(R.id.checkbox)
        val zip = activity.view<EditText>(R.id.edit)
        val save = activity.view<View>(R.id.button)
        // With nothing stored, device location starts checked; unchecking it enables the zip
        // field, and Save stays disabled while the field is empty.
        assertTrue(device.isChecked)
        device.performClick()
        assertTrue(zip.isEnabled)
        assertFalse("an empty ZIP code is refused", save.isEnabled)
        zip.setText("60601")
        assertTrue(save.isEnabled)
        save.performClick()
        // idle lets the save complete and Settings return to the top before the row is opened
        // again to read back both values.
        idle()
        assertTrue(activity.top() is NCSettingsFragment)
        activity.tapRow(R.string.nc_settings_fragment_my_location)
        assertFalse(activity.view<CheckBox>(R.id.checkbox).isChecked)
        assertEquals("60601", activity.view<EditText>(R.id.edit).text.toString())
        back(activity)

        activity.tapRow(R.string.nc_settings_fragment_notifications)
        // The notification check is read rather than assumed, so the test needs only one click to
        // flip it and the flip to last across leaving and reopening the screen.
        val wasOn = activity.view<CheckBox>(R.id.show_notifications).isChecked
        activity.click(R.id.show_notifications)
        back(activity)
        activity.tapRow(R.string.nc_settings_fragment_notifications)
        assertEquals(!wasOn, activity.view<CheckBox>(R.id.show_notifications).isChecked)
    }

    @Test
    fun aboutLegalAndUsageSharingKeepTheirValues() {
        // Keeps the controller so the activity can be recreated later and the new instance read
        // through controller.get().
        val controller = start()
        val activity = controller.get().pastFirstRun()
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_settings)
        activity.tapRow(R.string.nc_settings_fragment_about)
        assertEquals("Version 1.0", activity.view<TextView>(R.id.app_version_label).text.toString())
        activity.click(R.id.license_agreement_button)
        assertTrue(activity.top() is NCAboutDetailOldSchoolFragment)
        assertEquals(config("mobile.license.agreement.url"), shadowOf(activity.find<WebView>()).lastLoadedUrl)
        back(activity)
        activity.click(R.id.share_usage_stats_button)
        // Usage sharing opens checked; clicking the box unchecks it and must set
        // userOptedOutOfAllTracking in the manager factory's user settings.
        assertTrue(activity.view<CheckBox>(R.id.share_usage_stats_checkbox).isChecked)
        activity.click(R.id.share_usage_stats_checkbox)
        assertTrue(LMManagerFactory.getInstance().userSettingsManager.userOptedOutOfAllTracking)

        // the screen is made again (a configuration change) and shows the kept value
        controller.recreate()
        idle()
        // controller.get() now returns the recreated activity, so the box is read from the new
        // view, not the one clicked.
        assertFalse(controller.get().view<CheckBox>(R.id.share_usage_stats_checkbox).isChecked)
    }

    @Test
    fun groceryAndShoppingSectionsSwitchBetweenTheirTabs() {
        // the navigation the debug settings pick (see o19)
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
            .putString("mobile.ui.navigation", NCNavigationZurbRedoFragment::class.java.name).commit()
        // The debugconfig key mobile.ui.navigation holds a fragment class name; written before
        // this start, it picks the zurbredo navigation whose grocery and shopping tabs follow.
        val activity = start().get().pastFirstRun()
        activity.tap(R.string.nc_navigation_zurbredo_fragment_tab_grocery)
        assertTrue(activity.top() is NCGroceryOffersGalleryFragment)
        // top() is the section and hosted() the gallery inside it: grocery opens on printable
        // offers and shopping on top coupon codes, and each inner tab swaps only hosted().
        assertTrue(activity.hosted() is NCPrintableOffersGalleryFragment)
        activity.tap(R.string.nc_grocery_offers_gallery_oldschool_fragment_tab_savings_card)
        assertTrue(activity.hosted() is NCSavingsCardOffersGalleryFragment)
        activity.tap(R.string.nc_navigation_zurbredo_fragment_tab_shopping)
        assertTrue(activity.top() is NCShoppingGalleryFragment)
        assertTrue(activity.hosted() is NCCouponCodeTopOffersGalleryFragment)
        activity.tap(R.string.nc_shopping_gallery_oldschool_fragment_tab_in_store)
        assertTrue(activity.hosted() is NCShowAndSaveOffersGalleryFragment)
        activity.tap(R.string.nc_shopping_gallery_oldschool_fragment_tab_card_linked)
        assertTrue(activity.hosted() is NCCardLinkedOffersGalleryFragment)
    }

    @Test
    fun debugSettingsOpenBehindTheHandshakeAndKeepTheirValues() {
        // The flag is static and read on every query, so it is set before the provider is
        // registered under the com.obletix.app.settings authority and the activity starts.
        DebugSettingsApp.debugMode = true
        Robolectric.setupContentProvider(DebugSettingsApp::class.java, "com.obletix.app.settings")
        val controller = start()
        val activity = controller.get()
        // In debug mode the start shows the debug screen, and the four buttons clicked in order
        // are expected to reveal the password field.
        assertTrue(activity.shown() is NCDebugFragment)
        for (button in listOf(R.id.button1, R.id.button2, R.id.button3, R.id.button4)) activity.click(button)
        val password = activity.view<EditText>(R.id.password_edit_text)
        assertEquals(View.VISIBLE, password.visibility)
        // the build's password hash is a placeholder: the test sets the hash of its own password
        val handshake = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<LUSecretHandshakeFragment>().single()
        handshake.passwordHash = DigestUtils.sha1Hex("tester")
        password.setText("wrong")
        // IME_ACTION_GO submits the field as the keyboard's Go key does; a wrong password leaves
        // the handshake fragment added, and the matching one removes it.
        password.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
        assertTrue("a wrong password is refused", handshake.isAdded)
        password.setText("tester")
        password.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
        assertFalse(handshake.isAdded)
        // The welcome row writes mobile.ui.welcome.enabled to debugconfig; reading it with a
        // default of true means a missing key fails the check just as a true value would.
        activity.tapRow(R.string.config_mgr_preferences_welcome_enabled)
        assertFalse(app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).getBoolean("mobile.ui.welcome.enabled", true))

        controller.recreate()
        idle()
        // After recreate, the check box that find() returns on the new activity must show the
        // stored false.
        assertFalse(controller.get().find<CheckBox>().isChecked)

        // the next start, out of debug mode, takes the debug value: no tutorial, straight to the terms
        DebugSettingsApp.debugMode = false
        newProcess()
        assertTrue(start().get().shown() is NCAgreementFragment)
    }

    @Test
    fun theNearbyNotificationOpensNearbyOffersAndAStoresOfferWithItsMap() {
        // The nearby notification's start is expected to open on the nearby gallery, whose
        // legendFragment takes the detail screens pushed below.
        val activity = startFromTheNearbyNotification()
        val gallery = activity.top()
        assertTrue(gallery is NCNearbyOffersGalleryFragment)
        // a card-linked offer of a nearby store opens as the gallery's showCardLinkedOfferDetails opens it
        val offer = LFCardLinkedOfferModel().apply {
            merchant = LFMerchantModel().apply { merchantName = "Corner Market" }
            shortDescription = "5% back"
        }
        // Only the merchant name and short description are set on the offer; the address line and
        // the map come from nearbyStore().
        gallery.legendFragment.pushFragment(NCCardLinkedOfferDetailsFragment.getInstance(offer, nearbyStore()), true, false)
        idle()
        assertEquals("Corner Market", activity.view<TextView>(R.id.pod_storeName).text.toString())
        assertEquals(app.getString(R.string.nc_cardlinked_offers_gallery_oldschool_static_table_cell_add_to_card),
            activity.view<TextView>(R.id.pod_action_label).text.toString())
        // The first address line is the store's street and city joined by a comma after a leading
        // space.
        assertEquals(" 12 Main St, Springfield", activity.view<TextView>(R.id.pod_l1).text.toString())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.mapview).visibility)
    }

    @Test
    fun aNearbyStoresCouponCodeShowsItsDetails() {
        val activity = startFromTheNearbyNotification()
        // GET_CODE is expected to give the get-code action label, with the store's map shown as
        // for the card-linked offer.
        val code = LFCouponCodeModel().apply {
            merchant = LFMerchantModel().apply { merchantName = "Corner Market" }
            couponCodeType = LFCouponCodeModel.LFCouponCodeType.GET_CODE
        }
        activity.top().legendFragment.pushFragment(NCCouponCodeDetailsFragment.getInstance(code, nearbyStore()), true, false)
        idle()
        assertEquals(app.getString(R.string.nc_couponcode_details_podstyle_fragment_get_code),
            activity.view<TextView>(R.id.pod_action_label).text.toString())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.mapview).visibility)
    }

    /** The geofence notifications' device side: with Play services and a fix, a monitored store's geofence fires its entry as the device walks in. */
    @Test
    fun aFixInsideAMonitoredStoreFiresItsGeofenceEntry() {
        // start() only starts the activity; the checks go through the location manager and the
        // broadcasts that the application recorded.
        start()
        // The first fix lies away from the store, so the second one is a move into its geofence
        // rather than a start already inside it.
        deviceLocation(41.80, -87.60)
        val store = LFAddressModel(LFLocation().apply { latitude = 41.88; longitude = -87.63 })
        // requestMonitorAddresses must accept the single store with the 100f radius; idle runs the
        // pending main-looper work before the device moves.
        assertTrue(LMManagerFactory.getInstance().locationManager.requestMonitorAddresses(listOf(store), 100f))
        idle()
        deviceLocation(41.8802, -87.6301)
        idle()
        // Of all broadcasts sent, the last one aimed at the transition receiver is checked;
        // LocationClient reads its transition type and triggering geofence ids from the intent.
        val entry = shadowOf(app).broadcastIntents.last { it.component?.className == GMSGeofenceTransitionBroadcastReceiver::class.java.name }
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, LocationClient.getGeofenceTransition(entry))
        assertEquals(listOf("LMLocationManagerGeofenceId0"), LocationClient.getTriggeringGeofences(entry).map { it.requestId })
    }

    /**
     * The store that both nearby-offer tests open details for; its street and city make the first
     * address line.
     */
    private fun nearbyStore() = LFStoreOfferModel().apply {
        name = "Corner Market"
        distanceToStore = 0.4f
        address = LFAddressModel(LFLocation().apply { latitude = 41.88; longitude = -87.63 }).apply {
            street = "12 Main St"
            city = "Springfield"
        }
    }

    /** The companion settings app's provider that NCDebugFragment reads debug mode from. */
    class DebugSettingsApp : ContentProvider() {
        /**
         * debugMode lives in the companion object so the test can set it before Robolectric
         * creates the provider and change it between starts.
         */
        companion object { var debugMode = false }
        override fun onCreate() = true
        /**
         * query ignores the uri, projection and selection and returns one row whose single value
         * column holds debugMode as text.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf("value")).apply { addRow(arrayOf(debugMode.toString())) }
        /**
         * update takes the boolean from the value column, so values must not be null; returning 1
         * reports one row changed.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
            debugMode = values!!.getAsBoolean("value")
            return 1
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }
}
