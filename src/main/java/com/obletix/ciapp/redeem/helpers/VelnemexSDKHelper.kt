/*
 * Starts and retries Velnemex receipt submissions as Rx Singles. startSubmission configures the
 * SDK, registers the retailer with OfferSubmitter, reads the retailer once for its store name
 * alias, fires a one-shot link-state fetch, then hands the name to SubmissionSource, which drives
 * the SDK flow. resubmit configures the SDK and bridges its resubmit callbacks to a Single.
 * initSDK must run before any SDK instance call: it resets OfferSubmitter, initialises the SDK
 * from config, then attaches listener, JWT and barcode manager. All dependencies come from the
 * global Koin context.
 */
package com.obletix.ciapp.redeem.helpers

import android.app.Activity
import app.resource.state.Optional
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.resource.state.ResourceState
import app.redeem.domain.RetailerApi
import app.velnemex.submit.OfferSubmitter
import app.velnemex.submit.SubmissionSource
import com.obletix.ciapp.retailers.model.RetailerModel
import com.velnemex.sdk.VelnemexSdk
import com.velnemex.sdk.core.model.IShmSdkListener
import com.velnemex.sdk.core.model.login.ShmJwtToken
import com.velnemex.sdk.core.model.sharedentities.ShmEnvironment
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission
import com.velnemex.sdk.core.model.sharedentities.ShmSubmitMode
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import org.koin.core.context.KoinContextHandler

/**
 * Wraps the callback-based Velnemex SDK in Rx Singles. Every entry point re-initialises the SDK
 * before use.
 */
internal class VelnemexSDKHelper : VelnemexSDKHelperContract {

    /**
     * Success and Obsolete both emit the store name alias, and Error emits an empty Optional so
     * submission still starts without a name. Loading emits nothing, so that state yields no item.
     */
    object RetailerNameMapper : Function<ResourceState<RetailerModel>, ObservableSource<Optional<String>>> {
        override fun apply(s: ResourceState<RetailerModel>): ObservableSource<Optional<String>> = when (s) {
            is ResourceState.Loading -> Observable.empty()
            is ResourceState.Success ->
                Observable.just(Optional(s.value.storeNameAlias))
            is ResourceState.Obsolete ->
                Observable.just(Optional(s.value.storeNameAlias))
            is ResourceState.Error -> Observable.just(Optional<String>(null))
        }
    }

    override fun startSubmission(
        activity: Activity,
        retailerId: String,
        jwtToken: String
    ): Single<ShmSubmission> {
        // These are local delegates, so each call resolves its dependencies again from Koin.
        val retailerApi: RetailerApi by lazy(LazyThreadSafetyMode.NONE) {
            KoinContextHandler.get().get()
        }
        val offerSubmitter: OfferSubmitter by lazy(LazyThreadSafetyMode.NONE) {
            KoinContextHandler.get().get()
        }

        // Order matters: initSDK calls submitOffer(null), so the retailer is registered only
        // afterwards; swapping these lines would clear the retailer id.
        initSDK(activity, jwtToken)
        offerSubmitter.submitOffer(retailerId)

        // take(1) keeps only the first state emitted, and observeOn moves the rest of the chain,
        // including creating SubmissionSource, onto the main thread.
        val retailerNameObservable = retailerApi.getRetailer(retailerId)
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // The link-state result is discarded and the subscription is not kept, so this
                // only triggers a fetch.
                retailerApi
                    .getLinkState()
                    .take(1)
                    .subscribe()
            }
            .flatMap(RetailerNameMapper)

        // singleOrError needs exactly one name; an empty stream, as when the first state is
        // Loading, fails with NoSuchElementException.
        return retailerNameObservable
            .flatMapSingle {
                // value is null when the retailer came back as Error.
                val retailerName = it.value
                Single.create(SubmissionSource<ShmSubmission>(activity, retailerName))
            }.singleOrError()
    }

    override fun resubmit(
        activity: Activity,
        submissionId: Int,
        jwtToken: String,
        from: VelnemexSDKHelperContract.ResubmissionMode
    ): Single<ShmSubmission> {
        initSDK(activity, jwtToken)
        val shmResubmissionMode = when (from) {
            VelnemexSDKHelperContract.ResubmissionMode.CAMERA -> ShmSubmitMode.CAMERA
            VelnemexSDKHelperContract.ResubmissionMode.GALLERY -> ShmSubmitMode.GALLERY
        }
        // initSDK has already run at call time, but the SDK resubmission starts only when the
        // Single is subscribed, and completes with whichever callback fires.
        return Single.create { emitter ->
            VelnemexSdk.getInstance().startResubmissionProcess(activity, submissionId, shmResubmissionMode, object : IShmSdkListener.ShmResubmitListener {
                override fun onResubmitCompleted(shmSubmission: ShmSubmission) {
                    emitter.onSuccess(shmSubmission)
                }

                override fun onResubmitError(throwable: Throwable) {
                    emitter.onError(throwable)
                }
            })
        }
    }

    /**
     * Resolves config, listener and OfferSubmitter from Koin, clears any retailer set on
     * OfferSubmitter, initialises the SDK with the configured API key and fixed en_US locale, then
     * configures the instance.
     */
    private fun initSDK(activity: Activity, jwtToken: String) {
        val configReader: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
            KoinContextHandler.get().get()
        }
        val velnemexEventListener: IShmSdkListener.ShmEventListener by lazy(LazyThreadSafetyMode.NONE) {
            KoinContextHandler.get().get()
        }
        val offerSubmitter: OfferSubmitter by lazy(LazyThreadSafetyMode.NONE) {
            KoinContextHandler.get().get()
        }
        offerSubmitter.submitOffer(null)
        VelnemexSdk.init(
            activity.applicationContext,
            configReader.read<String>(ConfigKey.VelnemexKey.VelnemexApiKey),
            "en_US"
        )

        // valueOf throws IllegalArgumentException if the configured string is not an
        // ShmEnvironment constant name.
        val environment =
            ShmEnvironment.valueOf(configReader.read<String>(ConfigKey.VelnemexKey.EnvironmentKey))
        VelnemexSdk.getInstance()
            .setEnvironment(environment)
        VelnemexSdk.getInstance().setEventListener(velnemexEventListener)
        VelnemexSdk.getInstance().setCredentials(ShmJwtToken(jwtToken))
        // The OfferSubmitter reset above is set as the barcode manager.
        VelnemexSdk.getInstance().setBarcodeManager(offerSubmitter)
    }
}
