/*
 * A stateless RxJava Function that returns the result of calling build on the given
 * BaseNetworkModel, which may be null.
 */
package network.headers

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import io.reactivex.rxjava3.functions.Function

/**
 * Unwraps the payload of a [BaseNetworkModel].
 */
object NetworkPayloadUnwrapper : Function<BaseNetworkModel, Any?> {

    override fun apply(
        sync: BaseNetworkModel
    ): Any? = sync.build()

}
