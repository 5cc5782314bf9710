/*
 * Wraps the value of an emitted Optional<String> in a single CCPA browser config and passes the
 * value on even when it is null.
 */
package app.account.presenter.contracts

import app.resource.state.Optional
import app.inappbrowser.BrowserConfig
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object UserNameMapper : Function<Any, Observable<out BrowserConfig>> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun apply(t: Any): Observable<out BrowserConfig> =
        Observable.just(BrowserConfig.Ccpa((t as Optional<String>).value))
}
