package com.obletix.ciapp

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.CheckBox
import com.obletix.ciapp.start.deviceLocation
import com.obletix.ciapp.start.runStartedServices
import com.obletix.ciapp.start.until
import com.obletix.ciapp.ui.content.gallery.nearby.NCNearbyOffersGalleryFragment
import com.obletix.ciapp.ui.navigate.zurbredo.NCNavigationZurbRedoFragment
import com.obletix.mobile.manager.LMManagerFactory
import com.obletix.mobile.manager.event.LMEventManager
import com.obletix.mobile.manager.location.LMLocationManager
import oldservers.CardLinked
import oldservers.GeofencesServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older app's nearby stores and offers and geofence notifications from NCActivity, against the stores' replacement. */
@RunWith(RobolectricTestRunner::class)
class OldNearbyJobsTest {
    private val host = OldAppHost
    @get:Rule
    val process = OldAppHost.Process()
    private val servers get() = process.servers

    @Before
    fun stores() {
        servers.geofences.stores += GeofencesServer.Store("far", "Far Market", 41.95, -87.65, "9 Far Rd", "Chicago",
            codes = listOf(GeofencesServer.CodeOffer("c1", "10 percent off online", "SAVE10")))
        servers.geofences.stores += GeofencesServer.Store("near", "Corner Market", 41.881, -87.631, "12 Main St", "Chicago",
            cardLinked = listOf(GeofencesServer.CardLinkedOffer("l1", "5 percent back")))
    }

    @Test
    fun nearbyStoresListNearestFirstWithTheirOffers() = with(host) {
        // the card-linked server offers the store's card-linked offer (the list keeps only the offers it has) and one elsewhere
        servers.cardLinked.offers += CardLinked.Offer("l1", "Corner Market", "5 percent back")
        servers.cardLinked.offer("Book Nook", "5 dollars back on 25")
        deviceLocation(41.88, -87.63)
        // the notification opened while the app runs, in the navigation that holds the nearby section
        navigation(NCNavigationZurbRedoFragment::class.java)
        val running = start().apply { get().pastFirstRun() }
        running.newIntent(Intent(app, NCActivity::class.java).putExtra("intent.extra.key.notification.type", "intent.extra.value.notification.type.nearby"))
        idle()
        val activity = running.get()
        assertTrue(activity.top() is NCNearbyOffersGalleryFragment)
        until { activity.texts().containsAll(listOf("Corner Market", "Far Market")) }
        val texts = activity.texts()
        assertTrue(texts.indexOf("Corner Market") < texts.indexOf("Far Market"))
        assertTrue(texts.containsAll(listOf("5 percent back", "10 percent off online")))
        assertEquals("41.88", servers.geofences.requests.last()["lat"])
    }

    @Test
    fun aFixInsideAStoresGeofencePostsTheNotificationThatOpensTheNearbyStores() = with(host) {
        // the hours notifications may come in (the debug settings' value): the whole day, whenever the test runs
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
            .putString("mobile.nc.manager.geo.notification.time.periods", "00:00/23:59").commit()
        deviceLocation(41.87, -87.62)
        val activity = openSettings()
        activity.tapRow(R.string.nc_settings_fragment_notifications)
        if (activity.view<CheckBox>(R.id.show_notifications).isChecked) activity.click(R.id.show_notifications)
        var monitored = false
        // the event manager holds its listeners weakly: this one is kept until the wait is over
        val added = LMEventManager.LMEventListener { _, _ -> monitored = true }
        val events = LMManagerFactory.getInstance().eventManager
        events.register(LMLocationManager.EVENT_MONITOR_ADDRESS_ADDRESS_ADDED, added)
        // turning offer notifications on starts the monitoring of the stores around the device's next fix
        activity.click(R.id.show_notifications)
        deviceLocation(41.87, -87.62)
        until { runStartedServices(); monitored }
        events.unregister(LMLocationManager.EVENT_MONITOR_ADDRESS_ADDRESS_ADDED, added)

        // the device walks into the nearest store
        deviceLocation(41.881, -87.631)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        until { runStartedServices(); notifications.allNotifications.isNotEmpty() }
        val opened = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals("intent.extra.value.notification.type.nearby", opened.getStringExtra("intent.extra.key.notification.type"))
        // walking on into another monitored store posts that store's notification, which opens at that store
        deviceLocation(41.95, -87.65)
        val far = { notifications.allNotifications.firstOrNull { "Far Market" in it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() } }
        until { runStartedServices(); far() != null }
        assertEquals(41.95, shadowOf(far()!!.contentIntent).savedIntent.getDoubleExtra("lat", 0.0), 1e-9)
        // opened later, in the navigation that holds the nearby section (as o11's)
        newProcess()
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit()
            .putString("mobile.ui.navigation", NCNavigationZurbRedoFragment::class.java.name).commit()
        val nearby = Robolectric.buildActivity(NCActivity::class.java, opened).setup().get()
        until { nearby.texts().contains("Corner Market") }
        assertTrue(nearby.top() is NCNearbyOffersGalleryFragment)
    }

    private val app get() = host.app
}
