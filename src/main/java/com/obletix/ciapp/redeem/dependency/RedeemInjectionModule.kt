package com.obletix.ciapp.redeem.dependency

import com.obletix.ciapp.redeem.helpers.VelnemexSDKEventListener
import com.obletix.ciapp.redeem.helpers.VelnemexSDKHelper
import com.obletix.ciapp.redeem.helpers.VelnemexSDKHelperContract
import com.obletix.ciapp.redeem.helpers.VelnemexSDKOfferManager
import com.obletix.ciapp.redeem.interactor.RedeemInteractor
import com.obletix.ciapp.redeem.presenter.RetailersPresenter
import com.obletix.ciapp.redeem.presenter.SubmitReceiptLinkRetailerPresenter
import com.obletix.ciapp.redeem.presenter.SubmitReceiptRetailerLinkedPresenter
import com.velnemex.sdk.core.model.IShmSdkListener
import features.app.common.redeem.helpers.ShopmiumSDKOfferManagerContract
import features.app.common.redeem.interactor.RedeemInteractorContract
import features.app.common.redeem.presenter.FrequentlyUseStoresContract
import features.app.common.redeem.presenter.OfferPresenter
import features.app.common.redeem.presenter.OfferPresenterContract
import features.app.common.redeem.presenter.ReceiptPresenter
import features.app.common.redeem.presenter.ReceiptPresenterContract
import features.app.common.redeem.presenter.RedeemPresenter
import features.app.common.redeem.presenter.RedeemPresenterContract
import features.app.common.redeem.presenter.RetailerDetailPresenter
import features.app.common.redeem.presenter.RetailerDetailPresenterContract
import features.app.common.redeem.presenter.RetailerLinkPresenter
import features.app.common.redeem.presenter.RetailerLinkPresenterContract
import features.app.common.redeem.presenter.SubmitReceiptLinkRetailerContract
import features.app.common.redeem.presenter.SubmitReceiptRetailerLinkedContract
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Each factory definition builds a new instance on every injection, so no two callers share a
 * presenter or interactor.
 */
val redeemInjectionModule = module {
    factory<RedeemInteractorContract> { RedeemInteractor() }
    factory<FrequentlyUseStoresContract.Presenter> { RetailersPresenter() }
    factory<RedeemPresenterContract> { RedeemPresenter() }
    factory<ReceiptPresenterContract> { ReceiptPresenter() }
    // The key comes from the caller, not the graph, so injection must pass it (for example
    // parametersOf(key)) or resolution fails. The same applies to the next definition.
    factory<SubmitReceiptLinkRetailerContract> { (key: String) -> SubmitReceiptLinkRetailerPresenter(key) }
    factory<SubmitReceiptRetailerLinkedContract> { (key: String) -> SubmitReceiptRetailerLinkedPresenter(key) }

    factory<RetailerLinkPresenterContract> { RetailerLinkPresenter() }
    factory<RetailerDetailPresenterContract> { RetailerDetailPresenter() }
    factory<OfferPresenterContract> { OfferPresenter() }

    factory<VelnemexSDKHelperContract> { VelnemexSDKHelper() }
    // Single, so all injectors share one listener instance.
    single<IShmSdkListener.ShmEventListener> { VelnemexSDKEventListener() }
    // androidContext() resolves only if Koin was started with an Android context; otherwise
    // creating this throws. As a single, one manager is built on first request and shared by every
    // caller.
    single<ShopmiumSDKOfferManagerContract> { VelnemexSDKOfferManager(androidContext()) }
}
