/*
 * Registers Koin bindings that map redeem and permission-screen interfaces to their concrete
 * presenters, interactor and SDK classes. Consumers ask for the interface type, so swapping an
 * implementation only means changing its binding here. The module must be loaded into a started
 * Koin container before any of these types are injected.
 */
package com.obletix.ciapp.redeem.dependency

import app.permission.disabled.AppLevelDisabledPresenter
import app.permission.disabled.AppLevelDisabledView
import app.permission.disabled.NotificationDisabledPresenter
import app.permission.disabled.NotificationDisabledView
import app.permission.disabled.PermissionPromptView
import app.permission.disabled.ReceiptNoOffersPresenter
import app.permission.disabled.ReceiptNoOffersView
import app.permission.disabled.RetailerSearchHost
import app.permission.disabled.RetailersContract
import app.permission.disabled.SubmitReceiptHost
import app.permission.disabled.SubmitReceiptPresenter
import app.permission.disabled.SystemLevelDisabledPresenter
import app.permission.disabled.SystemLevelDisabledView
import app.redeem.domain.RetailerApi
import app.velnemex.submit.OfferSubmitter
import com.obletix.ciapp.redeem.helpers.VelnemexSDKEventListener
import com.obletix.ciapp.redeem.helpers.VelnemexSDKHelper
import com.obletix.ciapp.redeem.helpers.VelnemexSDKHelperContract
import com.obletix.ciapp.redeem.helpers.VelnemexSDKOfferManager
import com.obletix.ciapp.redeem.interactor.RedeemInteractor
import com.obletix.ciapp.redeem.presenter.RetailersPresenter
import com.obletix.ciapp.redeem.presenter.SubmitReceiptLinkRetailerPresenter
import com.obletix.ciapp.redeem.presenter.SubmitReceiptRetailerLinkedPresenter
import com.velnemex.sdk.core.model.IShmSdkListener
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Factory bindings build a new instance on every resolution, so presenters keep no state between
 * screens.
 */
val redeemInjectionModule = module {
    factory<RetailerApi> { RedeemInteractor() }
    factory<RetailersContract> { RetailersPresenter() }
    factory<SubmitReceiptHost> { SubmitReceiptPresenter() }
    factory<ReceiptNoOffersView> { ReceiptNoOffersPresenter() }
    // These two bindings read their first injection parameter as a String, so callers must resolve
    // them with parametersOf(key); resolving without a String there fails at lookup time.
    factory<PermissionPromptView> { (key: String) -> SubmitReceiptLinkRetailerPresenter(key) }
    factory<RetailerSearchHost> { (key: String) -> SubmitReceiptRetailerLinkedPresenter(key) }

    factory<AppLevelDisabledView> { AppLevelDisabledPresenter() }
    factory<SystemLevelDisabledView> { SystemLevelDisabledPresenter() }
    factory<NotificationDisabledView> { NotificationDisabledPresenter() }

    factory<VelnemexSDKHelperContract> { VelnemexSDKHelper() }
    // Single bindings return one shared instance for the container's lifetime, so every consumer
    // sees the same listener and submitter.
    single<IShmSdkListener.ShmEventListener> { VelnemexSDKEventListener() }
    // androidContext() works only if Koin was started with an Android context, otherwise resolving
    // this binding throws.
    single<OfferSubmitter> { VelnemexSDKOfferManager(androidContext()) }
}
