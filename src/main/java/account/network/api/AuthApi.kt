/*
 * Maps authentication and profile endpoints to a Retrofit interface, so each method becomes one
 * HTTP request whose response is converted to a network model and emitted once through a Single.
 * Every call sends apiKey as query parameter a. Only calls that act on an existing session also
 * send authToken as t. Register, login, Apple sign-in and password reset send no token and carry
 * their input in the request body.
 */
package account.network.api

import com.obletix.ciapp.account.repository.network.model.LinkPayPalNetworkModel
import com.obletix.ciapp.account.repository.network.model.LoginRegisterNetworkModel
import com.obletix.ciapp.account.repository.network.model.RequestAuthCodeNetworkModel
import com.obletix.ciapp.account.repository.network.model.ResetPasswordNetworkModel
import com.obletix.ciapp.account.repository.network.model.UnlinkPayPalNetworkModel
import com.obletix.ciapp.account.repository.network.model.UserProfileNetworkModel
import com.obletix.ciapp.account.repository.network.model.UserSyncNetworkModel
import com.obletix.ciapp.account.repository.network.model.VerifyAuthCodeNetworkModel
import com.obletix.ciapp.account.repository.network.retrofit.AuthenticateWithAppleRequestBody
import com.obletix.ciapp.account.repository.network.retrofit.LinkPayPalRequestBody
import com.obletix.ciapp.account.repository.network.retrofit.LoginWithEmailRequestBody
import com.obletix.ciapp.account.repository.network.retrofit.LoginWithFacebookRequestBody
import com.obletix.ciapp.account.repository.network.retrofit.RegisterWithEmailRequestBody
import com.obletix.ciapp.account.repository.network.retrofit.RegisterWithFacebookRequestBody
import com.obletix.ciapp.account.repository.network.retrofit.RequestAuthCodeRequestBody
import com.obletix.ciapp.account.repository.network.retrofit.ResetPasswordRequestBody
import com.obletix.ciapp.account.repository.network.retrofit.VerifyAuthCodeRequestBody
import io.reactivex.rxjava3.core.Single
import network.headers.Authenticated
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL of the instance
 * that creates this interface. The v1, v2 and v3 segments differ per endpoint and must match the
 * server.
 */
interface AuthApi : Authenticated {
  @POST("mobile/v2/user/register") fun registerWithEmail(@Query("a") apiKey: String, @Body requestBody: RegisterWithEmailRequestBody): Single<LoginRegisterNetworkModel>
  /**
   * Facebook registration and login sit under external/facebook rather than user, but resolve to
   * the same LoginRegisterNetworkModel as email sign-in.
   */
  @POST("mobile/v2/external/facebook/register") fun registerWithFacebook(@Query("a") apiKey: String, @Body requestBody: RegisterWithFacebookRequestBody): Single<LoginRegisterNetworkModel>
  @POST("mobile/v2/user/login") fun loginWithEmail(@Query("a") apiKey: String, @Body requestBody: LoginWithEmailRequestBody): Single<LoginRegisterNetworkModel>
  @POST("mobile/v2/external/facebook/login") fun loginWithFacebook(@Query("a") apiKey: String, @Body requestBody: LoginWithFacebookRequestBody): Single<LoginRegisterNetworkModel>
  /**
   * Apple has a single auth endpoint and no separate register call here, and it is the only
   * sign-in route on v1.
   */
  @POST("mobile/v1/external/apple/auth") fun authenticateWithApple(@Query("a") apiKey: String, @Body requestBody: AuthenticateWithAppleRequestBody): Single<LoginRegisterNetworkModel>
  @POST("mobile/v3/paypal/link") fun linkPayPal(@Query("a") apiKey: String, @Query("t") authToken: String, @Body requestBody: LinkPayPalRequestBody): Single<LinkPayPalNetworkModel>
  /**
   * Unlike linking, this is a DELETE with no body, so apiKey and authToken are its only inputs.
   */
  @DELETE("mobile/v3/paypal/unlink") fun unlinkPayPal(@Query("a") apiKey: String, @Query("t") authToken: String): Single<UnlinkPayPalNetworkModel>
  @POST("mobile/v1/user/resetPassword") fun resetPassword(@Query("a") apiKey: String, @Body requestBody: ResetPasswordRequestBody): Single<ResetPasswordNetworkModel>
  /**
   * Both verification calls need a session token, and their request bodies are separate types.
   */
  @POST("mobile/v2/verification/authcode") fun requestAuthCode(@Query("a") apiKey: String, @Query("t") authToken: String, @Body requestBody: RequestAuthCodeRequestBody): Single<RequestAuthCodeNetworkModel>
  @POST("mobile/v2/verification/verify") fun verifyAuthCode(@Query("a") apiKey: String, @Query("t") authToken: String, @Body requestBody: VerifyAuthCodeRequestBody): Single<VerifyAuthCodeNetworkModel>
  @GET("mobile/v1/user/usersync") fun getUserSync(@Query("a") apiKey: String, @Query("t") authToken: String, @Query("domain") domain: String): Single<UserSyncNetworkModel>
  @GET("mobile/v1/user/profile") fun getUserProfileDetails(@Query("a") apiKey: String, @Query("t") authToken: String): Single<UserProfileNetworkModel>
}
