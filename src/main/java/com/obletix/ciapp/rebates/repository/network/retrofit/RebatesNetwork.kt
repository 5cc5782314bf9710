/*
 * Sends rebate-offer requests to the backend through a Retrofit interface and returns them as Rx
 * Singles for OfferRemoteSource. Each public method passes RebatesApi::class to a shared invoke
 * helper. It also passes a lambda that receives the app id and the user account and calls one
 * endpoint. The helper is typed with the API, the network response model and the returned model.
 * Config values such as the attribute group, channel and UPC type are read from ConfigReader at
 * call time. The request body classes below are used only as bodies for these calls.
 */
package com.obletix.ciapp.rebates.repository.network.retrofit

import android.location.Location
import androidx.annotation.Keep
import app.config.keys.ConfigReader
import app.config.keys.ConfigKey.RebatesKey
import network.headers.Authenticated
import com.obletix.ciapp.common.network.retrofit.invokeWithOptionalUserAccount
import com.obletix.ciapp.common.network.retrofit.invokeWithUserAccount
import app.offers.remote.OfferRemoteSource
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferActivationModel
import com.obletix.ciapp.rebates.model.OfferUpcModel
import com.obletix.ciapp.rebates.repository.network.model.ActivateOfferNetworkModel
import com.obletix.ciapp.rebates.repository.network.model.OfferModulesNetworkModel
import com.obletix.ciapp.rebates.repository.network.model.UpcMatchNetworkModel
import com.obletix.ciapp.rebates.repository.network.model.UpcQueryNetworkModel
import io.reactivex.rxjava3.core.Single
import org.koin.core.context.KoinContextHandler
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import kotlin.LazyThreadSafetyMode

internal class RebatesNetwork : OfferRemoteSource {

    /**
     * Resolved from Koin on first use and reused after that; LazyThreadSafetyMode.NONE means the
     * initializer runs without any locking.
     */
    private val service by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ConfigReader>() }

    override fun getOfferModules(location: Location?): Single<List<CategoryModel>> =
        invokeWithOptionalUserAccount<RebatesApi, OfferModulesNetworkModel, List<CategoryModel>>(RebatesApi::class) { appId, userAccount ->
            fetchOfferModules(
                appId = appId,
                deviceId = userAccount?.authenticationToken?.value,
                latitude = location?.latitude?.toString(),
                longitude = location?.longitude?.toString(),
                zipCode = userAccount?.zipCode,
                attributeGroup = service.read(RebatesKey.OfferServiceAttributeGroupKey)
            )
        }

    /**
     * Requires an account. The single offer id is sent as a one-element list, with the activation
     * channel read from config on each call.
     */
    override fun activateOffer(offerId: String): Single<OfferActivationModel> =
        invokeWithUserAccount<RebatesApi, ActivateOfferNetworkModel, OfferActivationModel>(RebatesApi::class) { appId, userAccount ->
            activateOffer(
                appId = appId,
                deviceId = userAccount.authenticationToken.value,
                body = ActivateOfferRequestBody(
                    offers = listOf(offerId),
                    contextAttributes = ActivateOfferRequestBody.ContextAttributes(
                        channel = service.read(RebatesKey.ActivationChannelKey)
                    )
                )
            )
        }

    /**
     * The UPC type and count threshold go in the query string and the offer ids go in the body; a
     * null threshold leaves that query parameter out.
     */
    override fun getUpcs(offerIds: List<String>): Single<List<OfferUpcModel>> =
        invokeWithUserAccount<RebatesApi, UpcQueryNetworkModel, List<OfferUpcModel>>(RebatesApi::class) { appId, userAccount ->
            queryUpcs(
                appId = appId,
                deviceId = userAccount.authenticationToken.value,
                upcType = service.read(RebatesKey.UpcQueryTypeKey),
                upcCountThreshold = service.read(RebatesKey.UpcCountThresholdKey),
                body = UpcQueryRequestBody(
                    offerIds = offerIds
                )
            )
        }

    /**
     * Unlike getUpcs, this call sends the UPC type inside the request body rather than as a query
     * parameter.
     */
    override fun matchUpcForOffers(upc: String, offerIds: List<String>): Single<List<String>> =
        invokeWithUserAccount<RebatesApi, UpcMatchNetworkModel, List<String>>(RebatesApi::class) { appId, userAccount ->
            matchUpc(
                appId = appId,
                deviceId = userAccount.authenticationToken.value,
                body = UpcMatchRequestBody(
                    upc = upc,
                    offerIds = offerIds,
                    upcType = service.read(RebatesKey.UpcQueryTypeKey)
                )
            )
        }

    /**
     * Declares the endpoints; in every call, a carries the app id and t carries the account's
     * authentication token value.
     */
    private interface RebatesApi : Authenticated {

        @GET("mobile/v1/rebate/offerModules")
        fun fetchOfferModules(
            @Query("a") appId: String,
            @Query("t") deviceId: String?,
            @Query("latitude") latitude: String?,
            @Query("longitude") longitude: String?,
            @Query("zipcode") zipCode: String?,
            @Query("attributeGroup") attributeGroup: String
        ): Single<OfferModulesNetworkModel>

        @POST("mobile/v2/offers/activate")
        fun activateOffer(
            @Query("a") appId: String,
            @Query("t") deviceId: String,
            @Body body: ActivateOfferRequestBody
        ): Single<ActivateOfferNetworkModel>

        @POST("mobile/v1/upc/query")
        fun queryUpcs(
            @Query("a") appId: String,
            @Query("t") deviceId: String,
            @Query("upcType") upcType: String,
            @Query("upcCountThreshold") upcCountThreshold: Int?,
            @Body body: UpcQueryRequestBody
        ): Single<UpcQueryNetworkModel>

        @POST("mobile/v1/upc/match")
        fun matchUpc(
            @Query("a") appId: String,
            @Query("t") deviceId: String,
            @Body body: UpcMatchRequestBody
        ): Single<UpcMatchNetworkModel>
    }

    @Keep
    private class ActivateOfferRequestBody(
        val offers: List<String>,
        val contextAttributes: ContextAttributes
    ) {
        @Keep
        class ContextAttributes(
            val channel: String
        )
    }

    @Keep
    private class UpcQueryRequestBody(
        val offerIds: List<String>
    )

    @Keep
    private class UpcMatchRequestBody(
        val upc: String,
        val offerIds: List<String>,
        val upcType: String
    )
}
