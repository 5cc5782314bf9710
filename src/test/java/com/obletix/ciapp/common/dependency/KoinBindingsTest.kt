package com.obletix.ciapp.common.dependency

import com.obletix.ciapp.migration.migrationInjectionModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts Koin with the app's modules, as CouponsApplication does, and resolves every binding they
 * declare: each must name a class of the project that can be built from the graph.
 */
@RunWith(RobolectricTestRunner::class)
class KoinBindingsTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun everyBindingOfTheAppsModulesResolves() {
        val app = RuntimeEnvironment.getApplication()
        val koin = startKoin {
            androidContext(app)
            modules(migrationInjectionModule(app))
        }.koin
        val definitions = koin._scopeRegistry.rootScope._scopeDefinition.definitions
        val unresolved = definitions.mapNotNull { definition ->
            runCatching { koin.get<Any>(definition.primaryType, definition.qualifier, null) }
                .exceptionOrNull()?.let { "${definition.primaryType.simpleName}: $it" }
        }
        assertEquals(emptyList<String>(), unresolved)
    }
}
