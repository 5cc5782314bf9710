package com.obletix.ciapp.common

import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** The failures of a resource stream, each as its throwable. */
fun <T : Any> Observable<out ResourceState<T>>.errors(): Observable<Throwable> =
    ofType(ResourceState.Error::class.java).map { it.throwable }

/** An amount in the given ISO currency, e.g. 12.5.formatCurrency("USD") is "$12.50". */
fun Double.formatCurrency(currencyCode: String): String =
    NumberFormat.getCurrencyInstance(Locale.US).apply { currency = Currency.getInstance(currencyCode) }.format(this)

/** The values a resource stream holds, fresh or obsolete; loading and failures are skipped. */
fun <T : Any> Observable<out ResourceState<T>>.data(): Observable<T> = concatMap {
    when (it) {
        is ResourceState.Success -> Observable.just(it.value)
        is ResourceState.Obsolete -> Observable.just(it.value)
        else -> Observable.empty()
    }
}

/** Whether a resource stream is loading. */
fun <T : Any> Observable<out ResourceState<T>>.loading(): Observable<Boolean> = map { it is ResourceState.Loading }
