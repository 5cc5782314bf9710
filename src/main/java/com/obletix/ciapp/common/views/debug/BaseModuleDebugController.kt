/*
 * Lets debug screens swap selected Koin bindings for mock objects and later put the real
 * implementations back. Each mock function builds a one-binding module declared with override =
 * true, loads it and keeps it in a matching field. onViewBound then walks those fields, unloads
 * each remembered mock module, loads a module with the real implementation for that type and
 * clears the field. A null field means no mock is active for that binding, so that binding is left
 * untouched.
 */
package com.obletix.ciapp.common.views.debug

import android.view.View
import app.account.service.AccountServiceImpl
import app.account.repository.AccountRepository2
import app.permission.mock.LocationServiceMock
import app.permission.mock.PermissionCheckerMock
import app.permission.mock.PermissionRequesterMock
import location.LocationProviderContract
import app.permission.LocationGateway
import app.permission.PermissionChecker
import app.offers.stub.ObservableOfferRepository
import app.rebates.data.RebatesService
import app.retailers.repository.RetailerRepository
import app.redeem.domain.RetailerApi
import com.obletix.ciapp.account.interactor.AccountInteractor
import com.obletix.ciapp.common.location.FusedLocationProvider
import com.obletix.ciapp.common.permission.Permissions
import com.obletix.ciapp.rebates.interactor.RebatesInteractor
import com.obletix.ciapp.redeem.interactor.RedeemInteractor
import org.koin.android.ext.koin.androidApplication
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.core.module.Module
import org.koin.dsl.module

abstract class BaseModuleDebugController : BaseDebugController() {
    /**
     * Each field holds the module loaded by its mock function and goes back to null once
     * onViewBound has restored the real binding, so a later bind does not unload or reload it
     * again.
     */
    private var redeemModule: Module? = null
    private var accountModule: Module? = null
    private var rebateModule: Module? = null
    private var locationModule: Module? = null
    private var permissionsModule: Module? = null
    private var rxPermissionsModule: Module? = null

    // Replaces every loaded mock module with the real bindings again.
    override fun onViewBound(view: View) {
        super.onViewBound(view)

        // Unloading comes first so the mock singleton is dropped before the real one is declared
        // for the same type; the replacement module is not kept in any field, so it stays loaded.
        redeemModule?.also {
            unloadKoinModules(it)
            loadKoinModules(module {
                single<RetailerApi> { RedeemInteractor() }
            }).also { redeemModule = null }
        }

        accountModule?.also {
            unloadKoinModules(it)
            loadKoinModules(module {
                single<AccountRepository2> { AccountInteractor() }
            }).also { accountModule = null }
        }

        rebateModule?.also {
            unloadKoinModules(it)
            loadKoinModules(module {
                single<RebatesService> { RebatesInteractor() }
            }).also { rebateModule = null }
        }

        locationModule?.also {
            unloadKoinModules(it)
            loadKoinModules(module {
                // androidApplication() needs Koin to have been started with an Android context.
                single<LocationProviderContract> { FusedLocationProvider(androidApplication()) }
            }).also { locationModule = null }
        }

        permissionsModule?.also {
            unloadKoinModules(it)
            loadKoinModules(module {
                single<PermissionChecker> { Permissions(androidApplication()) }
            }).also { permissionsModule = null }
        }

        rxPermissionsModule?.also {
            unloadKoinModules(it)
            loadKoinModules(module {
                // This restore runs after the PermissionChecker one. The lambda resolves
                // PermissionChecker lazily and casts it to Permissions, so it only works if
                // PermissionChecker is bound to Permissions when LocationGateway is first
                // resolved.
                single<LocationGateway> { inject<PermissionChecker>().value as Permissions }
            }).also { rxPermissionsModule = null }
        }
    }

    fun mockRedeemInteractor(mock: RetailerRepository) {
        redeemModule = module {
            // override = true lets this declaration replace a binding already defined for
            // RetailerApi instead of clashing with it.
            single<RetailerApi>(override = true) { mock }
        }
        // Loading here rather than in onViewBound makes the mock take effect at once for any later
        // resolution of RetailerApi.
        loadKoinModules(redeemModule!!)
    }

    fun mockAccountInteractor(mock: AccountServiceImpl) {
        accountModule = module {
            single<AccountRepository2>(override = true) { mock }
        }
        loadKoinModules(accountModule!!)
    }

    fun mockRebateInteractor(mock: ObservableOfferRepository) {
        rebateModule = module {
            single<RebatesService>(override = true) { mock }
        }
        loadKoinModules(rebateModule!!)
    }

    fun mockLocationProvider(mock: LocationServiceMock) {
        locationModule = module {
            single<LocationProviderContract>(override = true) { mock }
        }
        loadKoinModules(locationModule!!)
    }

    fun mockPermissions(mock: PermissionCheckerMock) {
        permissionsModule = module {
            single<PermissionChecker>(override = true) { mock }
        }
        loadKoinModules(permissionsModule!!)
    }

    fun mockRxPermissions(mock: PermissionRequesterMock) {
        rxPermissionsModule = module {
            single<LocationGateway>(override = true) { mock }
        }
        // As with the other mock functions, this binding stays in place until onViewBound runs on
        // a later bind and swaps the real LocationGateway back in.
        loadKoinModules(rxPermissionsModule!!)
    }
}
