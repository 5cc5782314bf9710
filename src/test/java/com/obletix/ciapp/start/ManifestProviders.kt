package com.obletix.ciapp.start

import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.TestEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.inject.Injector
import javax.inject.Inject

/**
 * Android creates the manifest's content providers as the process starts, before the application's
 * onCreate (facebook-core's init provider, lifecycle-process's initializer); Robolectric does so only
 * when its test environment is told to, which this plugin does for every test and the start command.
 */
class ManifestProviders @Inject constructor(private val injector: Injector) : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        (injector.getInstance(TestEnvironment::class.java) as AndroidTestEnvironment).setInstallContentProviders(true)
    }
}
