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
import com.obletix.ciapp.start.startM2
import f.k.a.model.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

/** P1 from the app's start: CouponsApplication's PilgrimDataObserver configures, starts and feeds the SDK. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class PilgrimSdkTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The app starts again on the same device (storage, permissions granted), as on its next launch. */
    private fun relaunch() {
        // the SDK's singletons outlive Robolectric's application of each test; a new process has none
        PilgrimTestSdk.reset()
        stopKoin()
        val next = CouponsApplication()
        ReflectionHelpers.callInstanceMethod<Any>(Application::class.java, next, "attach", ClassParameter.from(Context::class.java, app.baseContext))
        next.onCreate()
    }

    @Test
    fun theAppsStartConfiguresTheSdkFromItsSettingsAndStartsItForTheSignedInUserWhenLocationIsGranted() {
        val m2 = startM2()
        try {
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
            for (name in listOf("pilgrim_location_refresh", "pilgrim_trails", "pilgrim_daily_report", "pilgrim_still_sailing")) {
                assertEquals(name, 1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().size)
            }
            // the stored account reaches the SDK from a background thread
            val end = System.currentTimeMillis() + 10_000
            while (PilgrimSdk.get().userInfo == null && System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals(m2.users.getValue("pat@example.com").userId, PilgrimSdk.get().userInfo?.userId)
        } finally {
            m2.stop()
        }
    }
}
