package com.obletix.ciapp

import android.widget.TextView
import com.obletix.ciapp.start.deviceLocation
import com.obletix.ciapp.start.until
import com.obletix.ciapp.ui.content.gallery.nearby.NCNearbyOffersGalleryFragment
import oldservers.GeofencesServer
import oldservers.OldServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older app's nearby stores and offers (O11) and geofence notifications (O12) from NCActivity, against the stores' replacement. */
@RunWith(RobolectricTestRunner::class)
class OldNearbyJobsTest {
    private val host = NCActivityJobsTest()
    private lateinit var servers: OldServers

    @Before
    fun newProcess() {
        host.newProcess()
        servers = OldServers().start()
        servers.geofences.stores += GeofencesServer.Store("far", "Far Market", 41.95, -87.65, "9 Far Rd", "Chicago",
            codes = listOf(GeofencesServer.CodeOffer("c1", "10 percent off online", "SAVE10")))
        servers.geofences.stores += GeofencesServer.Store("near", "Corner Market", 41.881, -87.631, "12 Main St", "Chicago",
            cardLinked = listOf(GeofencesServer.CardLinkedOffer("l1", "5 percent back")))
    }

    @After
    fun stop() = servers.stop()

    @Test
    fun o11_nearbyStoresListNearestFirstWithTheirOffers() = with(host) {
        deviceLocation(41.88, -87.63)
        val activity = startFromTheNearbyNotification()
        assertTrue(activity.top() is NCNearbyOffersGalleryFragment)
        until { activity.texts().containsAll(listOf("Corner Market", "Far Market")) }
        val texts = activity.texts()
        assertTrue(texts.indexOf("Corner Market") < texts.indexOf("Far Market"))
        assertTrue(texts.containsAll(listOf("5 percent back", "10 percent off online")))
        assertEquals("41.88", servers.geofences.requests.last()["lat"])
    }

    private fun NCActivity.texts() = with(host) {
        window.decorView.tree().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }.toList()
    }
}
