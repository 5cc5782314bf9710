package com.obletix.ciapp.common.dependency

import android.content.Context
import android.content.SharedPreferences
import app.account.presenter.contracts.DialogBundle
import app.account.presenter.contracts.ProfileEditBundle
import app.account.presenter.contracts.ProfileScreenBundle
import app.account.presenter.contracts.ShoppingBundle
import app.auth.apple.BrowserContract
import app.inappbrowser.InAppBrowserContract
import app.permission.disabled.LinkRetailerContract
import app.permission.disabled.PermissionPromptView
import app.permission.disabled.RetailerSearchHost
import app.rebates.presenter.CouponsContainer
import app.rebates.presenter.OfferDetailsContainer
import com.facebook.internal.FacebookInitProvider
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.VerifyCodeModel
import com.obletix.ciapp.common.browser.InAppBrowserModel
import com.obletix.ciapp.common.reporting.BrowserScreen
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import com.obletix.ciapp.migration.migrationInjectionModule
import com.obletix.ciapp.rebates.dependency.rebatesInjectionModule
import com.obletix.ciapp.redeem.dependency.redeemInjectionModule
import com.obletix.ciapp.retailers.dependency.retailersInjectionModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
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

    /** A module the app declares internal, reached as CouponsApplication's compilation reaches it. */
    private fun internalModule(file: String, getter: String) =
        Class.forName(file).getMethod(getter).invoke(null) as Module

    @Test
    fun everyBindingOfTheAppsModulesResolves() {
        val app = RuntimeEnvironment.getApplication()
        // the provider facebook-core's manifest declares, which Android starts before the application
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val koin = startKoin {
            androidContext(app)
            modules(
                migrationInjectionModule(app),
                commonInjectionModule(app),
                retailersInjectionModule,
                internalModule("com.obletix.ciapp.account.dependency.AccountInjectionModuleKt", "getAccountInjectionModule"),
                redeemInjectionModule,
                rebatesInjectionModule,
                internalModule("com.obletix.ciapp.shoppinglist.dependency.ShoppingListInjectionModuleKt", "getShoppingListInjectionModule")
            )
        }.koin
        // what the screens hand in with parametersOf
        val browser = InAppBrowserModel("FAQ", "http://127.0.0.1/faq", false, BrowserScreen.FAQ)
        val parameters = mapOf(
            SharedPreferences::class to parametersOf("test", Context.MODE_PRIVATE),
            InAppBrowserContract::class to parametersOf(browser),
            BrowserContract::class to parametersOf(browser),
            PermissionPromptView::class to parametersOf("retailer-1"),
            RetailerSearchHost::class to parametersOf("retailer-1"),
            LinkRetailerContract::class to parametersOf("retailer-1"),
            ProfilePresenterContract::class to parametersOf(ProfilePresenterContract.Screen.HOME),
            ProfileScreenBundle::class to parametersOf(DataReporterPayPalContext.values()[0]),
            DialogBundle::class to parametersOf("transaction-1"),
            ShoppingBundle::class to parametersOf("http://127.0.0.1/verify"),
            ProfileEditBundle::class to parametersOf(VerifyCodeModel("5550100", PhoneVerificationMode.values()[0])),
            OfferDetailsContainer::class to parametersOf("breakfast"),
            CouponsContainer::class to parametersOf("offer-1")
        )
        val unresolved = koin._scopeRegistry.rootScope._scopeDefinition.definitions.mapNotNull { definition ->
            runCatching { koin.get<Any>(definition.primaryType, definition.qualifier) { parameters[definition.primaryType] ?: parametersOf() } }
                .exceptionOrNull()?.let { "${definition.primaryType.simpleName}: ${generateSequence(it) { e -> e.cause }.last()}" }
        }
        assertEquals(emptyList<String>(), unresolved)
    }
}
