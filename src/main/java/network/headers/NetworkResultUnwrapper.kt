/*
 * A singleton Function that unwraps a BaseNetworkModel by calling build and passing its nullable
 * result on.
 */
package network.headers

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import io.reactivex.rxjava3.functions.Function

/**
 * Unwraps the payload of a [BaseNetworkModel].
 */
object NetworkResultUnwrapper : Function<BaseNetworkModel, Any?> {

    override fun apply(
        networkResult: BaseNetworkModel
    ): Any? = networkResult.build()

}
