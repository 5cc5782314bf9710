package com.obletix.ciapp

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.support.v4.app.Fragment
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationClient
import com.obletix.ciapp.manager.NCManagerFactory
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
import com.obletix.ciapp.ui.migration.NCMigrationFragment
import com.obletix.ciapp.ui.navigate.zurbredo.NCNavigationZurbRedoFragment
import com.obletix.ciapp.ui.root.NCRootFragment
import com.obletix.ciapp.ui.styleguide.NCStyleGuide
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel
import com.obletix.mobile.foundation.model.location.LFAddressModel
import com.obletix.mobile.foundation.model.location.LFLocation
import com.obletix.mobile.foundation.model.retail.LFMerchantModel
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel
import com.obletix.mobile.manager.LMManagerFactory
import com.obletix.mobile.manager.location.GMSGeofenceTransitionBroadcastReceiver
import com.obletix.mobile.manager.location.LMLocationManager
import com.obletix.mobile.manager.util.LMClassUtils
import java.util.Timer
import com.obletix.mobile.ui.LUSecretHandshakeFragment
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment
import com.obletix.mobile.ui.templates.fragment.LULegendFragment
import ly.count.android.api.Countly
import org.apache.commons.codec.digest.DigestUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The older app's jobs from its host: NCActivity started as the geo-offer notification's intent
 * starts it, on the application the manifest names, and the screens reached as a user taps.
 * Its helpers are the host that the other older-app job tests reuse.
 */
@RunWith(RobolectricTestRunner::class)
class NCActivityJobsTest {
    val app get() = RuntimeEnvironment.getApplication()

    /** Android starts each program in a new process: the factories, the analytics and the configured classes are per process. */
    @Before
    fun newProcess() {
        for ((type, field) in listOf(LMManagerFactory::class.java to "mInstance", NCManagerFactory::class.java to "sInstance",
                LBAnalyticsManager::class.java to "sInstance", NCStyleGuide::class.java to "mSharedInstance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        (LMClassUtils::class.java.getDeclaredField("sClassTypeCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Countly.sharedInstance().halt()
    }

    /** The process ends: its location request's timeout timer (a thread of its own) with it, so it fires in no later test. */
    @After
    fun endProcess() {
        val factory = LMManagerFactory::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.get(null) ?: return
        val location = LMManagerFactory::class.java.getDeclaredField("mLocationManager").apply { isAccessible = true }.get(factory) ?: return
        (LMLocationManager::class.java.getDeclaredField("mTimeoutTimer").apply { isAccessible = true }.get(location) as Timer?)?.cancel()
    }

    @Test
    fun o0_opensOnCouponsAndMovesBetweenSections() {
        val activity = start().get().pastFirstRun()
        assertTrue(activity.top() is NCPrintableOffersGalleryFragment)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_save_to_card)
        assertTrue(activity.top() is NCCardLinkedOffersGalleryFragment)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_offers)
        assertTrue(activity.top() is NCLocalOffersGalleryFragment)
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_settings)
        assertTrue(activity.top() is NCSettingsFragment)
        activity.tapRow(R.string.nc_settings_fragment_about)
        assertTrue(activity.top() is NCAboutFragment)
        back(activity)
        assertTrue(activity.top() is NCSettingsFragment)
    }

    @Test
    fun o0b_firstRunShowsTheTutorialAndTermsOnce() {
        val activity = start().get()
        assertTrue(activity.shown() is NCWelcomeFragment)
        activity.click(R.id.next)
        activity.click(R.id.next)
        activity.click(R.id.done)
        assertTrue(activity.shown() is NCAgreementFragment)
        activity.click(R.id.button_view)
        assertTrue(activity.shown() is NCToSFragment)
        assertEquals(config("mobile.license.agreement.url"), shadowOf(activity.find<WebView>()).lastLoadedUrl)
        back(activity)
        assertTrue(activity.shown() is NCAgreementFragment)
        activity.click(R.id.button_accept)
        assertTrue(activity.shown() is NCRootFragment)

        newProcess()
        assertTrue("a later start goes straight to the sections", start().get().shown() is NCRootFragment)
    }

    @Test
    fun o13_myLocationTakesAZipCodeAndNotificationsToggle() {
        val activity = openSettings()
        activity.tapRow(R.string.nc_settings_fragment_my_location)
        val device = activity.view<CheckBox>(R.id.checkbox)
        val zip = activity.view<EditText>(R.id.edit)
        val save = activity.view<View>(R.id.button)
        assertTrue(device.isChecked)
        device.performClick()
        assertTrue(zip.isEnabled)
        assertFalse("an empty ZIP code is refused", save.isEnabled)
        zip.setText("60601")
        assertTrue(save.isEnabled)
        save.performClick()
        idle()
        assertTrue(activity.top() is NCSettingsFragment)
        activity.tapRow(R.string.nc_settings_fragment_my_location)
        assertFalse(activity.view<CheckBox>(R.id.checkbox).isChecked)
        assertEquals("60601", activity.view<EditText>(R.id.edit).text.toString())
        back(activity)

        activity.tapRow(R.string.nc_settings_fragment_notifications)
        val wasOn = activity.view<CheckBox>(R.id.show_notifications).isChecked
        activity.click(R.id.show_notifications)
        back(activity)
        activity.tapRow(R.string.nc_settings_fragment_notifications)
        assertEquals(!wasOn, activity.view<CheckBox>(R.id.show_notifications).isChecked)
    }

    @Test
    fun o15_aboutLegalAndUsageSharingKeepTheirValues() {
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
        assertTrue(activity.view<CheckBox>(R.id.share_usage_stats_checkbox).isChecked)
        activity.click(R.id.share_usage_stats_checkbox)
        assertTrue(LMManagerFactory.getInstance().userSettingsManager.userOptedOutOfAllTracking)

        // the screen is made again (a configuration change) and shows the kept value
        controller.recreate()
        idle()
        assertFalse(controller.get().view<CheckBox>(R.id.share_usage_stats_checkbox).isChecked)
    }

    @Test
    fun o16_groceryAndShoppingSectionsSwitchBetweenTheirTabs() {
        // the navigation the debug settings pick (see o19)
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
            .putString("mobile.ui.navigation", NCNavigationZurbRedoFragment::class.java.name).commit()
        val activity = start().get().pastFirstRun()
        activity.tap(R.string.nc_navigation_zurbredo_fragment_tab_grocery)
        assertTrue(activity.top() is NCGroceryOffersGalleryFragment)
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
    fun o19_debugSettingsOpenBehindTheHandshakeAndKeepTheirValues() {
        DebugSettingsApp.debugMode = true
        Robolectric.setupContentProvider(DebugSettingsApp::class.java, "com.obletix.app.settings")
        val controller = start()
        val activity = controller.get()
        assertTrue(activity.shown() is NCDebugFragment)
        for (button in listOf(R.id.button1, R.id.button2, R.id.button3, R.id.button4)) activity.click(button)
        val password = activity.view<EditText>(R.id.password_edit_text)
        assertEquals(View.VISIBLE, password.visibility)
        // the build's password hash is a placeholder: the test sets the hash of its own password
        val handshake = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<LUSecretHandshakeFragment>().single()
        handshake.passwordHash = DigestUtils.sha1Hex("tester")
        password.setText("wrong")
        password.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
        assertTrue("a wrong password is refused", handshake.isAdded)
        password.setText("tester")
        password.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
        assertFalse(handshake.isAdded)
        activity.tapRow(R.string.config_mgr_preferences_welcome_enabled)
        assertFalse(app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).getBoolean("mobile.ui.welcome.enabled", true))

        controller.recreate()
        idle()
        assertFalse(controller.get().find<CheckBox>().isChecked)

        // the next start, out of debug mode, takes the debug value: no tutorial, straight to the terms
        DebugSettingsApp.debugMode = false
        newProcess()
        assertTrue(start().get().shown() is NCAgreementFragment)
    }

    @Test
    fun o11_theNearbyNotificationOpensNearbyOffersAndAStoresOfferWithItsMap() {
        val activity = startFromTheNearbyNotification()
        val gallery = activity.top()
        assertTrue(gallery is NCNearbyOffersGalleryFragment)
        // a card-linked offer of a nearby store opens as the gallery's showCardLinkedOfferDetails opens it
        val offer = LFCardLinkedOfferModel().apply {
            merchant = LFMerchantModel().apply { merchantName = "Corner Market" }
            shortDescription = "5% back"
        }
        gallery.legendFragment.pushFragment(NCCardLinkedOfferDetailsFragment.getInstance(offer, nearbyStore()), true, false)
        idle()
        assertEquals("Corner Market", activity.view<TextView>(R.id.pod_storeName).text.toString())
        assertEquals(app.getString(R.string.nc_cardlinked_offers_gallery_oldschool_static_table_cell_add_to_card),
            activity.view<TextView>(R.id.pod_action_label).text.toString())
        assertEquals(" 12 Main St, Springfield", activity.view<TextView>(R.id.pod_l1).text.toString())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.mapview).visibility)
    }

    @Test
    fun o8_aNearbyStoresCouponCodeShowsItsDetails() {
        val activity = startFromTheNearbyNotification()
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

    /** O12's device side: with Play services and a fix, a monitored store's geofence fires its entry as the device walks in. */
    @Test
    fun o12_aFixInsideAMonitoredStoreFiresItsGeofenceEntry() {
        start()
        deviceLocation(41.80, -87.60)
        val store = LFAddressModel(LFLocation().apply { latitude = 41.88; longitude = -87.63 })
        assertTrue(LMManagerFactory.getInstance().locationManager.requestMonitorAddresses(listOf(store), 100f))
        idle()
        deviceLocation(41.8802, -87.6301)
        idle()
        val entry = shadowOf(app).broadcastIntents.last { it.component?.className == GMSGeofenceTransitionBroadcastReceiver::class.java.name }
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, LocationClient.getGeofenceTransition(entry))
        assertEquals(listOf("LMLocationManagerGeofenceId0"), LocationClient.getTriggeringGeofences(entry).map { it.requestId })
    }

    /** The geo-offer notification opens the nearby section, which the navigation of o16 holds. */
    private fun startFromTheNearbyNotification(): NCActivity {
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
            .putString("mobile.ui.navigation", NCNavigationZurbRedoFragment::class.java.name).commit()
        return start("intent.extra.value.notification.type.nearby").get().pastFirstRun()
    }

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
        companion object { var debugMode = false }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf("value")).apply { addRow(arrayOf(debugMode.toString())) }
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
            debugMode = values!!.getAsBoolean("value")
            return 1
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /** [notificationType]: the extra of the geo-offer notification's intent (NCGeoOfferNotificationManager). */
    fun start(notificationType: String? = null): ActivityController<NCActivity> {
        val intent = Intent(app, NCActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("intent.extra.key.notification.type", notificationType)
        val controller = Robolectric.buildActivity(NCActivity::class.java, intent).setup()
        // on a first start the older releases' data are migrated first, on a background task
        val until = System.currentTimeMillis() + 10_000
        do {
            idle()
            Thread.sleep(10)
        } while (controller.get().shown() is NCMigrationFragment && System.currentTimeMillis() < until)
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun config(key: String) = LMManagerFactory.getInstance().configurationManager.getStringValueForKey(key)

    fun back(activity: NCActivity) {
        activity.onBackPressed()
        idle()
    }

    /** Tutorial: next, next, done; terms: accept. */
    fun NCActivity.pastFirstRun() = apply {
        click(R.id.next)
        click(R.id.next)
        click(R.id.done)
        click(R.id.button_accept)
    }

    fun openSettings() = start().get().pastFirstRun().apply { tap(R.string.nc_navigation_oldschool_fragment_tab_settings) }

    fun NCActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(android.R.id.content)

    fun NCActivity.top(): LUBaseFragment {
        val navigation = (shown() as NCRootFragment).childFragmentManager.findFragmentByTag("root")!!
        return (navigation.childFragmentManager.findFragmentByTag("content") as LULegendFragment).topFragment
    }

    /** The fragment a tabbed section shows under its selected tab. */
    fun NCActivity.hosted() = top().childFragmentManager.findFragmentByTag("hosted.fragment.tag")

    fun <T : View> NCActivity.view(id: Int): T = findViewById<T>(id)!!

    fun NCActivity.click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun View.tree(): Sequence<View> = sequence {
        yield(this@tree)
        if (this@tree is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).tree())
    }

    inline fun <reified T : View> NCActivity.find(): T = window.decorView.tree().filterIsInstance<T>().first()

    fun NCActivity.labelled(text: Int): View =
        window.decorView.tree().first { it is TextView && it.isShown && it.text.toString() == getString(text) }

    /** Taps the tab or button that shows the text. */
    fun NCActivity.tap(text: Int) {
        var view = labelled(text)
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    /** Taps the list row that shows the text. */
    fun NCActivity.tapRow(text: Int) {
        var row = labelled(text)
        while (row.parent !is ListView) row = row.parent as View
        val list = row.parent as ListView
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.adapter.getItemId(position))
        idle()
    }
}
