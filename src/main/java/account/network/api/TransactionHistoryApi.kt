/*
 * Declares Retrofit endpoints for a signed-in user's shopping history, payout history and wallet
 * details. Each sends apiKey as a and authToken as t and emits one network model through a Single.
 */
package account.network.api

import com.obletix.ciapp.account.repository.network.model.PayoutHistoryNetworkModel
import com.obletix.ciapp.account.repository.network.model.ShoppingHistoryNetworkModel
import com.obletix.ciapp.account.repository.network.model.WalletDetailsNetworkModel
import com.obletix.ciapp.account.repository.network.retrofit.PayoutHistoryRequestBody
import com.obletix.ciapp.account.repository.network.retrofit.TransactionType
import io.reactivex.rxjava3.core.Single
import network.headers.Authenticated
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface TransactionHistoryApi : Authenticated {
    /**
     * transactionType and order have no defaults and must be passed even as null. Retrofit drops
     * any query parameter whose value is null, including paging values left at their defaults.
     */
    @GET("mobile/v1/user/profile/shopping/history") fun getShoppingTransactionHistory(@Query("a") apiKey: String, @Query("t") authToken: String,
        @Query("transactionType") transactionType: TransactionType?, @Query("order") order: String?,
        @Query("pageIndex") pageIndex: Int? = null, @Query("pageSize") pageSize: Int? = null): Single<ShoppingHistoryNetworkModel>
    /**
     * This read is a POST, so it always sends a body, and PayoutHistoryRequestBody(null) fills it
     * in when the caller passes none.
     */
    @POST("mobile/v1/user/profile/payout/history") fun getPayoutTransactionHistory(@Query("a") apiKey: String, @Query("t") authToken: String,
          @Query("order") order: String? = null, @Query("pageIndex") pageIndex: Int? = null, @Query("pageSize") pageSize: Int? = null,
          @Query("sortBy") sortBy: Int? = null, @Body requestBody: PayoutHistoryRequestBody = PayoutHistoryRequestBody(null)): Single<PayoutHistoryNetworkModel>
    @GET("mobile/v1/user/profile/wallet/details") fun getWalletDetails(@Query("a") apiKey: String, @Query("t") authToken: String): Single<WalletDetailsNetworkModel>
}
