/*
 * Checks the location provider from the application's Koin graph against fixes fed by
 * deviceLocation: first the last known location, then a fresh update. Each stream is subscribed
 * with test() and polled with until, since its value does not arrive at once.
 */
package com.obletix.ciapp.common.location

import android.Manifest
import com.obletix.ciapp.start.deviceLocation
import com.obletix.ciapp.start.until
import location.LocationProviderContract
import location.LocationResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The new app's location provider (Play services' fused location) on CouponsApplication, fed as a device feeds it. */
@RunWith(RobolectricTestRunner::class)
class FusedLocationProviderTest {

    @Test
    fun theDevicesFixesReachTheProvider() {
        val koin = KoinContextHandler.get()
        // Fine location is granted before the provider is fetched or asked for anything.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        deviceLocation(41.88, -87.63)
        val provider = koin.get<LocationProviderContract>()

        val last = provider.getLastLocation().test()
        until { last.values().isNotEmpty() }
        assertEquals(41.88, (last.values().single() as LocationResult.Success).value!!.latitude, 1e-9)

        val current = provider.getLocationUpdates().test()
        // The update stream is subscribed before this fix is fed, so the value it sees is -87.64
        // and not the earlier -87.63.
        deviceLocation(41.89, -87.64)
        until { current.values().isNotEmpty() }
        assertEquals(-87.64, (current.values().single() as LocationResult.Success).value!!.longitude, 1e-9)
    }
}
