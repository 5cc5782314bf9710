/*
 * Wraps each loaded offer in ResourceState.Success, so a plain offer stream can be exposed as a
 * stream of states.
 */
package app.rebates.transform

import app.resource.state.ResourceState
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.functions.Function

object OfferDetailsMapper : Function<OfferModel, ResourceState<OfferModel>> {
    override fun apply(offer: OfferModel): ResourceState<OfferModel> {
        return ResourceState.Success(offer)
    }
}
