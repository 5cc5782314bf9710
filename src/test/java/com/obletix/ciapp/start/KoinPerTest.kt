package com.obletix.ciapp.start

import org.koin.core.context.stopKoin
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Android creates the application once per process; Robolectric creates one for each test in the
 * same JVM, so the Koin context that the previous test's application started is stopped first.
 */
class KoinPerTest : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        stopKoin()
    }
}
