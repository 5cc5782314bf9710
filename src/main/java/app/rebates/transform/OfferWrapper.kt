/*
 * Wraps each offer in a present Optional, so offer streams fit signatures that expect Optional
 * values.
 */
package app.rebates.transform

import app.resource.state.Optional
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.functions.Function

object OfferWrapper : Function<OfferModel, Optional<OfferModel>> {
    override fun apply(offer: OfferModel): Optional<OfferModel> {
        return Optional(offer)
    }
}
