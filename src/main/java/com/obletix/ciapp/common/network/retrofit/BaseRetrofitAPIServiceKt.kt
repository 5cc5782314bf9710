/*
 * Runs authenticated Retrofit calls as RxJava Singles. Each entry point waits until subscription,
 * builds an M2RetrofitRequestClient for the given API interface, reads the app id from config,
 * runs the caller's action on the client and maps the returned network model to its value with
 * build(). Account-aware variants first take one snapshot of the current account through
 * getUserAccount. They then either require the account or pass it on as nullable. The access-token
 * variants only unwrap the account's authentication token and delegate.
 */
@file:JvmName("BaseRetrofitAPIServiceKt")

package com.obletix.ciapp.common.network.retrofit

import app.account.repository.AccountRepository2
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.network.model.BaseNetworkModel
import io.reactivex.rxjava3.core.Single
import kotlin.LazyThreadSafetyMode
import kotlin.reflect.KClass
import network.headers.AccountSelector
import network.headers.Authenticated
import network.headers.TokenExpiryCheck
import org.koin.core.context.KoinContextHandler

/**
 * Resolved from the global Koin context on first use, then shared by every function in this file.
 */
val getApiSettings: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<ConfigReader>()
}

fun <C : Authenticated, T : BaseNetworkModel<R>, R : Any> invokeWithClient(
    apiClass: KClass<C>,
    action: C.(appId: String) -> Single<T>
): Single<R> {
    // defer moves the client build and the config read to subscription time, so each subscribe
    // gets a fresh client and the current app id.
    return Single.defer {
        M2RetrofitRequestClient(apiClass.java).client.run {
            action(this, getApiSettings.read(ConfigKey.NetworkKey.RiqKey.RiqAppIdKey))
                .map { it.build() }
        }
    }
}

fun <C : Authenticated, T : BaseNetworkModel<R>, R : Any> invokeWithUserAccount(
    apiClass: KClass<C>,
    action: C.(appId: String, userAccount: UserAccountModel) -> Single<T>
): Single<R> {
    return Single.defer {
        // With no signed-in account the Single errors with AppException.UserNotLoggedIn and action
        // never runs.
        getUserAccountOrError { userAccount ->
            M2RetrofitRequestClient(apiClass.java).client.run {
                action(this, getApiSettings.read(ConfigKey.NetworkKey.RiqKey.RiqAppIdKey), userAccount)
                    .map { it.build() }
            }
        }
    }
}

fun <C : Authenticated, T : BaseNetworkModel<R>, R : Any> invokeWithOptionalUserAccount(
    apiClass: KClass<C>,
    action: C.(appId: String, userAccount: UserAccountModel?) -> Single<T>
): Single<R> {
    return Single.defer {
        // Unlike invokeWithUserAccount, action runs even without an account and receives null.
        getUserAccount { userAccountModel ->
            M2RetrofitRequestClient(apiClass.java).client.run {
                action(this, getApiSettings.read(ConfigKey.NetworkKey.RiqKey.RiqAppIdKey), userAccountModel)
                            .map { it.build() }
            }
        }
    }
}

fun <C : Authenticated, T : BaseNetworkModel<R>, R : Any> invokeWithAccessToken(
    apiClass: KClass<C>,
    action: C.(appId: String, accessToken: String) -> Single<T>
): Single<R> {
    return invokeWithUserAccount<C, T, R>(apiClass) { appId, userAccount ->
        action(appId, userAccount.authenticationToken.value)
    }
}

fun <C : Authenticated, T : BaseNetworkModel<R>, R : Any> invokeWithOptionalAccessToken(
    apiClass: KClass<C>,
    action: C.(appId: String, accessToken: String?) -> Single<T>
): Single<R> {
    return invokeWithOptionalUserAccount<C, T, R>(apiClass) { appId, userAccount ->
        action(appId, userAccount?.authenticationToken?.value)
    }
}

// Fails with UserNotLoggedIn when no account is signed in
inline fun <R : Any> getUserAccountOrError(
    crossinline operation: (UserAccountModel) -> Single<R>
): Single<R> {
    return getUserAccount { userAccount ->
        userAccount?.let { operation(it) } ?: Single.error(AppException.UserNotLoggedIn)
    }
}

fun <R : Any> getUserAccount(
    selector: (UserAccountModel?) -> Single<R>
): Single<R> {
    // take(1) with singleOrError uses only the current value of the stream, and a stream that
    // completes without emitting makes the Single fail with NoSuchElementException. The value goes
    // through TokenExpiryCheck before AccountSelector, built from selector, produces the result.
    return KoinContextHandler.get().get<AccountRepository2>()
        .getUserAccountStream()
        .take(1)
        .singleOrError()
        .map(TokenExpiryCheck)
        .flatMap(AccountSelector(selector))
}
