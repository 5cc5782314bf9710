/*
 * Contract for consuming a parsed deep-link model and exposing the resulting state.
 */
package app.deeplink

import app.ui.contracts.DeepLinkState
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel

interface DeepLinkHandler<T : DeepLinkState<*>> {

    fun handle(deepLinkModel: DeepLinkModel)

    val data: T
}
