/*
 * A stateless singleton RxJava Function that maps a BaseNetworkModel to whatever its build
 * returns, which may be null.
 */
package network.headers

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import io.reactivex.rxjava3.functions.Function

/**
 * Unwraps the payload of a [BaseNetworkModel].
 */
object NetworkModelUnwrapper : Function<BaseNetworkModel, Any?> {

    override fun apply(
        networkModel: BaseNetworkModel
    ): Any? = networkModel.build()

}
