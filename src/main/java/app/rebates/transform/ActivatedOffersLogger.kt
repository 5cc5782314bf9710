/*
 * Logs each list of activated offers at debug level and re-emits it as a ResourceState.Success,
 * for use as a flatMap step.
 */
package app.rebates.transform

import app.resource.state.ResourceState
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.rebates.repository.RebatesRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class ActivatedOffersLogger(private val owner: RebatesRepository.UpcOffersSearch) : Function<List<OfferModel>, Observable<ResourceState<List<OfferModel>>>> {

    override fun apply(offers: List<OfferModel>): Observable<ResourceState<List<OfferModel>>> {
        QLog.logDebug("Repository") { "Activated offers: $offers" }

        // Observable.just emits exactly one Success and completes, so an empty list still yields
        // one Success, not an empty stream.
        return Observable.just(ResourceState.Success(offers))
    }
}
