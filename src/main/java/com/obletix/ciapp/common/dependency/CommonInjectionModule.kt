package com.obletix.ciapp.common.dependency

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.auth.apple.BrowserContract
import app.auth.apple.InAppBrowserPresenter2
import app.config.keys.ConfigReader
import app.config.keys.ConfigWriter
import app.crypto.AndroidEncryptor
import app.crypto.Encryptor
import app.deeplink.DeepLinkParser2
import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.ActivateOfferEventsImpl
import app.facebook.FacebookAuthApi
import app.facebook.FacebookAuthRepository
import app.imageloader.ImageRequester
import app.inappbrowser.CookieStringProvider
import app.inappbrowser.InAppBrowserContract
import data.store.ValueStore
import auth.key.KeyProvider
import location.LocationProviderContract
import app.auth.login.SignInResultSource
import app.navigation.Redirect
import app.permission.LocationGateway
import app.permission.PermissionChecker
import app.storage.EncryptedRxStorage
import app.storage.EncryptedStorage
import app.storage.PreferenceStorage
import app.storage.RxStorage
import app.storage.SharedRxStorage
import app.welcome.contract.WelcomeComponent
import com.obletix.ciapp.common.ads.AdvertisingClient
import com.obletix.ciapp.common.browser.InAppBrowserInteractor
import com.obletix.ciapp.common.browser.InAppBrowserModel
import com.obletix.ciapp.common.browser.InAppBrowserPresenter
import com.obletix.ciapp.common.configuration.ObfuscatedConfiguration
import com.obletix.ciapp.common.deeplink.DeepLinkParser
import com.obletix.ciapp.common.imageloader.GlideImageLoader
import com.obletix.ciapp.common.installation.ApplicationInstallation
import com.obletix.ciapp.common.json.jackson.JacksonJsonConverter
import com.obletix.ciapp.common.location.FusedLocationProvider
import com.obletix.ciapp.common.permission.Permissions
import com.obletix.ciapp.common.network.NetworkChecker
import com.obletix.ciapp.common.reachability.NetworkReachabilityProvider
import com.obletix.ciapp.common.storage.SharedPreference
import com.obletix.ciapp.common.userstate.UserStateChangeProvider
import com.obletix.ciapp.welcome.presenter.WelcomePresenter
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

fun commonInjectionModule(application: Application) = module {
    single<KeyProvider> { ApplicationInstallation(application) }
    single<ValueStore> { JacksonJsonConverter() }
    single<ImageRequester> { GlideImageLoader() }
    single<ActivateOfferEvents> { ActivateOfferEventsImpl() }
    // Callers must pass the name and the mode, in that order, through parametersOf, or resolution
    // fails. Android returns the same SharedPreferences object for the same name within a process.
    factory<SharedPreferences>{
            (name: String, mode: Int) ->
        application.getSharedPreferences(name, mode)
    }
    // For package com.obletix.ciapp, the file name becomes com.obletix.ciapp_preferences, with
    // private mode.
    single<PreferenceStorage> { SharedPreference(get { parametersOf("${application.packageName}_preferences", Context.MODE_PRIVATE) }) }
    // get() resolves the PreferenceStorage singleton declared above, so plain reads and writes go
    // through one shared instance.
    single<RxStorage> { SharedRxStorage(get()) }
    single<Encryptor> { AndroidEncryptor() }
    // This builds its own SharedRxStorage and SharedPreference chain, but over the same file name,
    // so its values land in the same preferences file as plain storage.
    single<EncryptedRxStorage> { EncryptedStorage(SharedRxStorage(SharedPreference(get { parametersOf("${application.packageName}_preferences", Context.MODE_PRIVATE) }))) }
    // androidApplication() throws unless Koin was started with an Android context.
    single<PermissionChecker> { Permissions(androidApplication()) }
    // The same Permissions instance also serves as the LocationGateway
    single<LocationGateway> { inject<PermissionChecker>().value as Permissions }
    single<LocationProviderContract> { FusedLocationProvider(androidApplication()) }
    // It is created on first request, not when Koin starts.
    single<ConfigReader> ( createdAtStart = false ) { ObfuscatedConfiguration(application) }
    // The same ObfuscatedConfiguration instance also serves as the ConfigWriter
    single<ConfigWriter> { inject<ConfigReader>().value as ObfuscatedConfiguration }
    single<FacebookAuthApi> { FacebookAuthRepository() }
    // Each lookup needs an InAppBrowserModel through parametersOf and yields a fresh presenter.
    factory<InAppBrowserContract> {
            (parameter: InAppBrowserModel) ->
        InAppBrowserPresenter(parameter)
    }
    factory<CookieStringProvider> { InAppBrowserInteractor() }
    // Like the binding above, it takes a model parameter and gives a new presenter per lookup.
    factory<BrowserContract> {
            (model: InAppBrowserModel) ->
        InAppBrowserPresenter2(model)
    }
    // As a single, every consumer of Redirect shares one provider and its state.
    single<Redirect> { UserStateChangeProvider() }
    // This is a factory, so each injection gets its own checker.
    factory<NetworkChecker> { NetworkReachabilityProvider(application) }
    single<DeepLinkParser2> { DeepLinkParser() }
    factory<WelcomeComponent> { WelcomePresenter() }
    factory<SignInResultSource> { AdvertisingClient(androidApplication()) }
}
