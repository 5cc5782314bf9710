/*
 * Copies one fixed offer per activation-state map, setting pending when its id maps to Loading and
 * failed when it maps to Error, and otherwise both false.
 */
package app.offers.activation

import app.result.Resource
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.functions.Function

class OfferStateMapper(private val offer: OfferModel) : Function<HashMap<String, Resource>, OfferModel> {
    override fun apply(map: HashMap<String, Resource>): OfferModel {
        return offer.copy(
            isActivationPending = map[offer.id] is Resource.Loading,
            isActivationFailed = map[offer.id] is Resource.Error
        )
    }
}
