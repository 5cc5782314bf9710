/*
 * Adapts a selector lambda into an RxJava Function that passes it the Optional's value, which may
 * be null.
 */
package network.headers

import app.resource.state.Optional
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class AccountSelector<Acc, R : Any>(
    val selector: (Acc?) -> Single<R>
) : Function<Optional<Acc?>, Single<R>> {

    override fun apply(optAccount: Optional<Acc?>): Single<R> {
        return selector(optAccount.value)
    }
}
