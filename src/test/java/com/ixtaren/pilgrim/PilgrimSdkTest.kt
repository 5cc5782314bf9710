package com.ixtaren.pilgrim

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.obletix.ciapp.R
import com.obletix.ciapp.redeem.await
import com.obletix.ciapp.redeem.awaitText
import com.obletix.ciapp.redeem.startOnTab
import com.obletix.ciapp.redeem.tap
import androidx.work.WorkManager
import app.account.repository.AccountRepository2
import app.config.keys.ConfigKey.PilgrimKey
import app.config.keys.ConfigReader
import app.geofence.PilgrimComponents
import app.result.Resource
import com.ixtaren.test.PilgrimTestSdk
import com.obletix.ciapp.CouponsApplication
import com.obletix.ciapp.start.deviceLocation
import com.obletix.ciapp.start.pilgrimGeofences
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.MainActivity
import app.geofence.GeofenceEventSerializer
import com.google.gson.Gson
import com.ixtaren.api.types.geofence.GeofenceEvent
import device.JobSchedulerStandIn
import device.deviceProcess
import app.geofence.db.EventTable
import app.geofence.db.GeofenceTable
import sdk.pilgrim.internal.network.config.PilgrimApi
import f.k.a.model.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** From the app's start: CouponsApplication's PilgrimDataObserver configures, starts and feeds the SDK. */
@RunWith(RobolectricTestRunner::class)
// the device's job scheduler (device/JobSchedulerStandIn.kt)
@Config(qualifiers = "w400dp-h1600dp", shadows = [JobSchedulerStandIn::class])
class PilgrimSdkTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The app starts again on the same device (storage, permissions granted), as on its next launch. */
    private fun relaunch() {
        deviceProcess()
        // the SDK's singletons outlive Robolectric's application of each test; a new process has none
        PilgrimTestSdk.reset()
        stopKoin()
        val next = CouponsApplication()
        ReflectionHelpers.callInstanceMethod<Any>(Application::class.java, next, "attach", ClassParameter.from(Context::class.java, app.baseContext))
        next.onCreate()
    }

    @get:Rule
    val host = M2TestHost()

    /** A signed-in user's app, started again, where the user grants location in the Redeem tab: the SDK starts at once. */
    private fun startedWithLocationGranted(): MainActivity {
        val accounts = KoinContextHandler.get().get<AccountRepository2>()
        assertEquals(Resource.Success, accounts.signUp("pat@example.com", "secret12", "").blockingLast())
        relaunch()
        val settings = KoinContextHandler.get().get<ConfigReader>()
        assertEquals(settings.read<String>(PilgrimKey.PilgrimClientIdKey), SdkConfig.options.consumerKey)
        assertEquals(settings.read<String>(PilgrimKey.PilgrimClientSecretKey), SdkConfig.options.consumerSecret)
        // no location permission yet: configured, not started
        assertFalse(PilgrimComponents.get().sessionManager.isEnabled)

        // the Redeem tab asks for location (no zip code to go by); the user grants it, and the SDK starts at once
        val activity = startOnTab(R.id.navigation_redeem)
        tap(activity.awaitText("Show nearby stores"))
        val request = activity.await("the location request") { shadowOf(activity).lastRequestedPermission }
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        activity.await("the SDK started") { PilgrimComponents.get().sessionManager.isEnabled.takeIf { it } }
        return activity
    }

    @Test
    fun theAppsStartConfiguresTheSdkFromItsSettingsAndStartsItForTheSignedInUserWhenLocationIsGranted() {
        startedWithLocationGranted()
        for (name in listOf("pilgrim_location_refresh", "pilgrim_trails", "pilgrim_daily_report", "pilgrim_still_sailing")) {
            assertEquals(name, 1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().size)
        }
        // the stored account reaches the SDK from a background thread
        val end = System.currentTimeMillis() + 30_000
        while (PilgrimSdk.get().userInfo == null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(host.server.users.getValue("pat@example.com").userId, PilgrimSdk.get().userInfo?.userId)
    }

    /** From the start: the device's fixes reach the started SDK, which fetches and stores the API's geofences and reports an entrance through its submission job, which the device's job scheduler runs. */
    @Test
    fun aFixInsideAGeofenceTheApiAnswersIsReportedAsAnEntrance() {
        val activity = startedWithLocationGranted()
        pilgrimGeofences()
        deviceLocation(41.8800, -87.6300)
        // the fix inside is an entrance, which the submission job, run by the device's job scheduler, reports to the API
        val report = activity.await("the entrance reported to the API") {
            synchronized(PilgrimApi) { PilgrimApi.received.lastOrNull { it.path == "geofences/events" } }
        }
        assertEquals(listOf("store-41 ENTRANCE"), Gson().fromJson<List<GeofenceEvent>>(report.params["events"], GeofenceEventSerializer().type).map { "${it.id} ${it.geofenceEventType}" })
        assertEquals(listOf("store-41"), PilgrimComponents.get().databaseProvider.get(GeofenceTable::class.java).all.map { it.id })
    }

    /** From the start: with no connection to the API, the started SDK's geofence request fails, and the error is stored as an ERROR event. */
    @Test
    fun anErrorInTheStartedSdkIsStoredAsAnErrorEvent() {
        val activity = startedWithLocationGranted()
        pilgrimGeofences()
        PilgrimApi.reachable = false
        deviceLocation(41.8800, -87.6300)
        val stored = activity.await("the error event") {
            PilgrimComponents.get().databaseProvider.get(EventTable::class.java).readableDatabase.rawQuery("SELECT level, message, exceptions FROM events", null)
                .use { if (it.moveToLast()) Triple(it.getString(0), it.getString(1), it.getString(2)) else null }
        }
        assertEquals("ERROR" to "Unable to resolve host: no connection", stored.first to stored.second)
        assertTrue(stored.third.contains("java.io.IOException"))
        assertEquals(emptyList<String>(), PilgrimComponents.get().databaseProvider.get(GeofenceTable::class.java).all.map { it.id })
    }
}
