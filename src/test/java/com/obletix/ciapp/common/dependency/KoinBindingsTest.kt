/*
 * Walks every definition in the root scope of the Koin context the application started and tries
 * to build each one. A binding whose class or dependencies cannot be resolved fails the test.
 * Definitions that need arguments get them from a map keyed by their primary type; all others get
 * empty parameters. Failures are collected as readable strings rather than stopping at the first.
 */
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
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.VerifyCodeModel
import com.obletix.ciapp.common.browser.InAppBrowserModel
import com.obletix.ciapp.common.reporting.BrowserScreen
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner

/**
 * Resolves every binding of the Koin that CouponsApplication starts with the app's modules: each
 * must name a class of the project that can be built from the graph.
 */
@RunWith(RobolectricTestRunner::class)
class KoinBindingsTest {

    @Test
    fun everyBindingOfTheAppsModulesResolves() {
        // Reads the global context as it stands; nothing in this test starts or stops Koin.
        val koin = KoinContextHandler.get()
        // what the screens hand in with parametersOf
        val browser = InAppBrowserModel("FAQ", "http://127.0.0.1/faq", false, BrowserScreen.FAQ)
        // Keys must equal the definition's primaryType exactly. A definition whose type is missing
        // here is resolved with parametersOf(), which fails if it needs arguments.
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
        // Lists definitions through Koin internals (_scopeRegistry, rootScope, _scopeDefinition)
        // and resolves each by primary type and qualifier. On failure it keeps a line such as
        // "DialogBundle: <innermost exception>", where the innermost exception is the last one
        // reached by following cause links.
        val unresolved = koin._scopeRegistry.rootScope._scopeDefinition.definitions.mapNotNull { definition ->
            runCatching { koin.get<Any>(definition.primaryType, definition.qualifier) { parameters[definition.primaryType] ?: parametersOf() } }
                .exceptionOrNull()?.let { "${definition.primaryType.simpleName}: ${generateSequence(it) { e -> e.cause }.last()}" }
        }
        // Comparing against an empty list prints every unresolved binding at once when the test
        // fails.
        assertEquals(emptyList<String>(), unresolved)
    }
}
