package app.offers.activation

import app.result.Resource
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

/**
 * Each with-activation stream emits its input again whenever activation states change, with
 * isActivationPending and isActivationFailed set per offer id.
 */
interface OfferActivationRepository {
    fun activate(offerId: String, taskState: Resource) : Completable
    fun offersWithActivation(offers: List<OfferModel>): Observable<List<OfferModel>>
    fun clear(): Completable
    fun categoriesWithActivation(categories: List<CategoryModel>): Observable<List<CategoryModel>>
    fun categoryWithActivation(category: CategoryModel): Observable<CategoryModel>
    fun offerWithActivation(offer: OfferModel): Observable<OfferModel>
}
