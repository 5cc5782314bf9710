package com.obletix.ciapp.start

import com.velnemex.sdk.SharedApplication
import com.velnemex.sdk.VelnemexSdk
import com.velnemex.sdk.core.managers.ApplicationManager
import com.velnemex.sdk.core.stores.SdkStore
import com.obletix.mobile.manager.LMManagerFactory
import com.obletix.mobile.manager.location.LMLocationManager
import org.koin.core.context.stopKoin
import java.util.Timer
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Android creates the application once per process; Robolectric creates one for each test in the
 * same JVM, so the Koin context that the previous test's application started is stopped first, and
 * the receipt SDK's singletons (its store of the previous application's settings and session) go,
 * and so do the older app's timers.
 */
class KoinPerTest : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        stopKoin()
        VelnemexSdk.mVelnemexSdk = null
        SharedApplication.mSharedApplication = null
        SdkStore.mSdkStore = null
        ApplicationManager.mApplicationManager = null
        cancelLocationTimeout()
    }
}

/** The older app's location timeout (a java.util.Timer thread) ends with its process, not in a later test. */
fun cancelLocationTimeout() {
    LMManagerFactory::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.get(null)?.let { factory ->
        LMManagerFactory::class.java.getDeclaredField("mLocationManager").apply { isAccessible = true }.get(factory)?.let { locations ->
            (LMLocationManager::class.java.getDeclaredField("mTimeoutTimer").apply { isAccessible = true }.get(locations) as Timer?)?.cancel()
        }
    }
}
