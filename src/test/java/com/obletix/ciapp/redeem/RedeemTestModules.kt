package com.obletix.ciapp.redeem

import app.permission.LocationGateway
import app.permission.PermissionChecker
import com.obletix.ciapp.common.location.FusedLocationProvider
import com.obletix.ciapp.common.permission.Permissions
import location.LocationProviderContract
import org.koin.dsl.binds
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment

/**
 * What the redeem and shopping-list screens' tests need besides the app's feature modules: the
 * fused location provider and the permission API, as the common module binds them.
 */
fun redeemTestHostModule() = module {
    single<LocationProviderContract> { FusedLocationProvider(RuntimeEnvironment.getApplication()) }
    single { Permissions(RuntimeEnvironment.getApplication()) } binds arrayOf(LocationGateway::class, PermissionChecker::class)
}
