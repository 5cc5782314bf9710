package com.ixtaren.pilgrim

import android.Manifest
import android.app.Application
import android.content.Context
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** P1 from the app's start: CouponsApplication's PilgrimDataObserver configures, starts and feeds the SDK. */
@RunWith(RobolectricTestRunner::class)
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
    fun theAppsStartConfiguresTheSdkFromItsSettingsAndStartsItForTheSignedInUserOnceLocationIsGranted() {
        val m2 = startM2()
        try {
            relaunch()
            val settings = KoinContextHandler.get().get<ConfigReader>()
            assertEquals(settings.read<String>(PilgrimKey.PilgrimClientIdKey), SdkConfig.options.consumerKey)
            assertEquals(settings.read<String>(PilgrimKey.PilgrimClientSecretKey), SdkConfig.options.consumerSecret)
            // no location permission yet: configured, not started
            assertFalse(PilgrimComponents.get().sessionManager.isEnabled)

            val accounts = KoinContextHandler.get().get<AccountRepository2>()
            assertEquals(Resource.Success, accounts.signUp("pat@example.com", "secret12", "10001").blockingLast())
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            relaunch()

            assertTrue(PilgrimComponents.get().sessionManager.isEnabled)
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
