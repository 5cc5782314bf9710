/*
 * Provides a JUnit rule that, for each test, optionally restarts Koin with the caller's modules
 * plus the data layer's bindings, then starts the M2 server. It also provides a helper that pumps
 * the main looper until a TestSubscriber sees a wanted value. before() installs the key store
 * first, then Koin, then the server. after() stops the server and then Koin, in either case.
 */
package com.obletix.ciapp.common.network

import account.network.api.AccountApi
import account.storage.entry.AccountStorage2
import account.storage.entry.PayoutTransactionEntry
import account.storage.entry.ShoppingTransactionEntry
import android.content.Context
import app.account.repository.AccountRepository2
import app.account.repository2.AccountRepositoryContract
import app.config.keys.ConfigReader
import app.crypto.AndroidEncryptor
import app.crypto.Encryptor
import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.ActivateOfferEventsImpl
import app.navigation.Redirect
import app.offers.remote.OfferRemoteSource
import app.retailers.remote.RetailerApi
import app.storage.EncryptedRxStorage
import app.storage.EncryptedStorage
import app.storage.PreferenceStorage
import app.storage.RxStorage
import app.storage.SharedRxStorage
import auth.key.KeyProvider
import com.obletix.ciapp.account.interactor.AccountInteractor
import com.obletix.ciapp.account.repository.storage.AccountStorage
import com.obletix.ciapp.common.configuration.ObfuscatedConfiguration
import com.obletix.ciapp.common.database.RealmRxDatabaseStorage
import com.obletix.ciapp.common.installation.ApplicationInstallation
import com.obletix.ciapp.common.json.jackson.JacksonJsonConverter
import com.obletix.ciapp.common.storage.SharedPreference
import com.obletix.ciapp.common.userstate.UserStateChangeProvider
import data.store.ValueStore
import keystore.AndroidKeyStoreStandIn
import com.obletix.ciapp.start.startM2
import m2.M2Server
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import realm.query.QueryRepository

/**
 * Starts the M2 replacement where the app's settings point. With [screenModules] (the app's own modules a
 * presenter test needs) it first starts Koin with those and the data layer's bindings, as the app's modules
 * make them; without, the test keeps the Koin that the application started.
 */
class M2TestHost(private vararg val screenModules: Module) : ExternalResource() {
    /**
     * Set by before(); being lateinit, reading it before the rule has run throws.
     */
    lateinit var server: M2Server

    override fun before() {
        AndroidKeyStoreStandIn.install()
        if (screenModules.isNotEmpty()) startTestKoin()
        startServer()
    }

    private fun startTestKoin() {
        // the test's bindings take the place of the ones the application started
        stopKoin()
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            // override = true lets these bindings replace any of the same type in screenModules,
            // since this module comes last in the list.
            modules(screenModules.toList() + module(override = true) {
                single<KeyProvider> { ApplicationInstallation(app) }
                single<ValueStore> { JacksonJsonConverter() }
                single<ActivateOfferEvents> { ActivateOfferEventsImpl() }
                // packageName + "_preferences" is the name Android's default shared preferences
                // use, so this store and default-preference readers see the same values.
                single<PreferenceStorage> { SharedPreference(app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)) }
                single<RxStorage> { SharedRxStorage(get()) }
                single<Encryptor> { AndroidEncryptor() }
                single<EncryptedRxStorage> { EncryptedStorage(SharedRxStorage(get())) }
                single<ConfigReader> { ObfuscatedConfiguration(app) }
                single<Redirect> { UserStateChangeProvider() }
                // factory, unlike single, builds a new instance by reflection on every lookup.
                factory<AccountApi> { internalClass("com.obletix.ciapp.account.repository.network.retrofit.AccountNetwork") }
                factory<AccountRepositoryContract> { internalClass("com.obletix.ciapp.account.repository.AccountRepository") }
                single<AccountRepository2> { AccountInteractor() }
                single<AccountStorage2> { AccountStorage() }
                // Both Realm stores use the same file name and version 1 and are told apart only
                // by their named qualifiers, which lookups must pass.
                single<QueryRepository<PayoutTransactionEntry>>(named<PayoutTransactionEntry>()) {
                    RealmRxDatabaseStorage("profile.realm", 1L, PayoutTransactionEntry::class.java)
                }
                single<QueryRepository<ShoppingTransactionEntry>>(named<ShoppingTransactionEntry>()) {
                    RealmRxDatabaseStorage("profile.realm", 1L, ShoppingTransactionEntry::class.java)
                }
                single<OfferRemoteSource> { internalClass("com.obletix.ciapp.rebates.repository.network.retrofit.RebatesNetwork") }
                single<RetailerApi> { internalClass("com.obletix.ciapp.retailers.repository.network.retrofit.RetailersNetwork") }
            })
        }
    }

    private fun startServer() {
        server = startM2()
    }

    /** The app's modules make these internal classes; a test reaches them by name. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> internalClass(name: String): T =
        Class.forName(name).getDeclaredConstructor().apply { isAccessible = true }.newInstance() as T

    /**
     * Runs whether or not Koin was restarted, so a test that kept the application's Koin ends with
     * it stopped too.
     */
    override fun after() {
        server.stop()
        stopKoin()
    }
}

/** Runs the main looper until a value matching [done] arrives (30 s at most); the screens' streams deliver on it. */
fun <T : Any> io.reactivex.rxjava3.subscribers.TestSubscriber<T>.awaitValue(done: (T) -> Boolean): T {
    // Polls in 20 ms steps. Each round idles the main looper so posted work runs, then returns the
    // latest value matching done. For example, values [1, 5, 3] with done = { it > 2 } return 3.
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        values().lastOrNull(done)?.let { return it }
        Thread.sleep(20)
    }
    // On timeout, an error the stream received is reported first; only without one does the
    // AssertionError list the values seen.
    assertNoErrors()
    throw AssertionError("no value matched; got ${values()}")
}
