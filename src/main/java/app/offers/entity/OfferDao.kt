package app.offers.entity

import app.resource.state.Optional
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.rebates.model.OfferUpcModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.Date

interface OfferDao {
    fun updateActivationDate(offerId: String, date: Date) : Completable
    fun hasActivatedOffers(): Single<Boolean>
    fun saveCategories(categories: List<CategoryModel>): Completable
    fun saveUpcs(upcs: List<OfferUpcModel>): Completable
    /**
     * RxJava streams cannot emit null, so single results come wrapped in Optional.
     */
    fun observeOffer(offerId: String): Observable<Optional<OfferModel>>
    fun observeAllOffers() : Observable<List<OfferModel>>
    fun observeUpcs() : Observable<Optional<List<String>>>
    fun observeOffersByUpcType(type: String) : Observable<List<OfferModel>>
    fun clearOffers() : Completable
    fun observeCategories(): Observable<Optional<List<CategoryModel>>>
    fun observeCategory(categoryId: String): Observable<Optional<CategoryModel>>
    fun observeOffersByCategory(categoryId: String): Observable<List<OfferModel>>
    /**
     * Looks up by the integer omsCid, not the string id used by observeOffer.
     */
    fun observeOfferById(omsCid: Int): Observable<Optional<OfferModel>>

    fun observeOffersByIds(offerIds: List<String>): Observable<Optional<List<OfferModel>>>

}
