package network.headers

import app.resource.state.Optional
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class AccountSelector<Acc>(
    val selector: (Acc?) -> Single<Acc?>
) : Function<Optional<Acc?>, Single<Acc?>> {

    /**
     * An empty Optional passes null to selector, which must accept it.
     */
    override fun apply(optAccount: Optional<Acc?>): Single<Acc?> {
        return selector(optAccount.value)
    }
}
