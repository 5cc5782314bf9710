/*
 * Implements RetailerApi over Retrofit for listing retailers and for linking or unlinking a
 * retailer card. Each override passes a lambda to a shared helper, which supplies the app id and
 * user account and runs the lambda with a RetailersApi instance as its receiver. Listing uses the
 * optional-account helper, so the token and zip code may be null, and Retrofit leaves null query
 * values out of the request. Linking and unlinking use the required-account helper, so they always
 * send a token.
 */
package com.obletix.ciapp.retailers.repository.network.retrofit

import android.location.Location
import app.retailers.remote.RetailerApi
import com.obletix.ciapp.common.network.retrofit.invokeWithOptionalUserAccount
import com.obletix.ciapp.common.network.retrofit.invokeWithUserAccount
import com.obletix.ciapp.retailers.model.RetailerModel
import com.obletix.ciapp.retailers.repository.network.model.GetRetailersNetworkModel
import com.obletix.ciapp.retailers.repository.network.model.LinkRetailerNetworkModel
import com.obletix.ciapp.retailers.repository.network.model.UnlinkRetailerNetworkModel
import io.reactivex.rxjava3.core.Single
import network.headers.Authenticated
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal class RetailersNetwork : RetailerApi {
    /**
     * A null location leaves both coordinates null. Otherwise Double.toString formats them, so a
     * latitude of 52.37 is sent as "52.37".
     */
    override fun getRetailers(location: Location?): Single<List<RetailerModel>> {
        return invokeWithOptionalUserAccount(RetailersApi::class) { appId, userAccount ->
            this.getRetailers(
                appId = appId,
                token = userAccount?.authenticationToken?.value,
                latitude = location?.latitude?.toString(),
                longitude = location?.longitude?.toString(),
                zipCode = userAccount?.zipCode,
            )
        }
    }

    /**
     * Sends a DELETE with the retailer id in the path. It goes to the same URL that linkRetailer
     * posts to.
     */
    override fun unlinkRetailer(id: String): Single<Unit> {
        return invokeWithUserAccount(RetailersApi::class) { appId, userAccount ->
            this.unlinkRetailer(
                retailerId = id,
                appId = appId,
                token = userAccount.authenticationToken.value,
            )
        }
    }

    /**
     * The proxy string travels in the request body, while the retailer id stays in the path.
     */
    override fun linkRetailer(id: String, proxy: String): Single<RetailerModel.UserLinkState> {
        return invokeWithUserAccount(RetailersApi::class) { appId, userAccount ->
            this.linkRetailer(
                retailerId = id,
                appId = appId,
                token = userAccount.authenticationToken.value,
                body = LinkRetailerRequestBody(proxyIdentifier = proxy),
            )
        }
    }

    /**
     * Every endpoint takes the app id as query "a" and the token as query "t". Only the listing
     * call allows a null token.
     */
    interface RetailersApi : Authenticated {

        @GET("mobile/v1/rebate/retailers")
        fun getRetailers(
            @Query("a") appId: String,
            @Query("t") token: String?,
            @Query("latitude") latitude: String?,
            @Query("longitude") longitude: String?,
            @Query("zipcode") zipCode: String?,
        ): Single<GetRetailersNetworkModel>

        @DELETE("mobile/v2/user/cards/{retailerId}")
        fun unlinkRetailer(
            @Path("retailerId") retailerId: String,
            @Query("a") appId: String,
            @Query("t") token: String,
        ): Single<UnlinkRetailerNetworkModel>

        @POST("mobile/v2/user/cards/{retailerId}")
        fun linkRetailer(
            @Path("retailerId") retailerId: String,
            @Query("a") appId: String,
            @Query("t") token: String,
            @Body body: LinkRetailerRequestBody,
        ): Single<LinkRetailerNetworkModel>
    }

    /**
     * The configured Retrofit converter serializes this as the POST body for linkRetailer.
     */
    class LinkRetailerRequestBody(val proxyIdentifier: String)
}
