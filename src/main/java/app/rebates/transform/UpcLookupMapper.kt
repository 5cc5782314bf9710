/*
 * Narrows a list of offers to those the repository's activation service matches against the UPC
 * fixed at construction.
 */
package app.rebates.transform

import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.rebates.repository.RebatesRepository
import io.reactivex.rxjava3.functions.Function

class UpcLookupMapper(
    private val repository: RebatesRepository,
    private val upc: String
) :
    Function<List<OfferModel>, List<OfferModel>> {
    override fun apply(offers: List<OfferModel>): List<OfferModel> {
        return repository.activationService.filterUpcs(upc, offers)
    }
}
