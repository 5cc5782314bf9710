package com.obletix.ciapp.start

import com.velnemex.sdk.SharedApplication
import com.velnemex.sdk.VelnemexSdk
import com.velnemex.sdk.core.managers.ApplicationManager
import com.velnemex.sdk.core.stores.SdkStore
import org.koin.core.context.stopKoin
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Android creates the application once per process; Robolectric creates one for each test in the
 * same JVM, so the Koin context that the previous test's application started is stopped first, and
 * the receipt SDK's singletons (its store of the previous application's settings and session) go.
 */
class KoinPerTest : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        stopKoin()
        VelnemexSdk.mVelnemexSdk = null
        SharedApplication.mSharedApplication = null
        SdkStore.mSdkStore = null
        ApplicationManager.mApplicationManager = null
    }
}
