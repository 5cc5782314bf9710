/*
 * Declares the local store of offers, categories and UPC data as reactive calls. An offer can be
 * read by id or by omsCid. Reads return Observables, and single items and lists of ids or
 * categories are wrapped in Optional. Writes return Completables, such as marking an offer
 * activated at a date, clearing activations, or replacing UPCs and modules.
 */
package app.offers.entity

import app.resource.state.Optional
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.rebates.model.OfferUpcModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import java.util.Date

interface OfferDao {
    fun setOfferActivated(id: String, date: Date): Completable
    fun getOffer(id: String): Observable<Optional<OfferModel>>
    fun getOffer(omsCid: Int): Observable<Optional<OfferModel>>
    fun getActivatedOffers(): Observable<Optional<List<String>>>
    fun observeActivatedOffers(): Observable<List<OfferModel>>
    fun clearActivatedOffers(): Completable
    fun replaceUpcs(upcs: List<OfferUpcModel>): Completable
    fun hasCompleteUpcData(): Observable<Boolean>
    fun getOffersForUpc(upc: String): Observable<List<OfferModel>>
    fun getOfferModule(id: String): Observable<Optional<CategoryModel>>
    fun getOfferModules(): Observable<Optional<List<CategoryModel>>>
    fun replaceOfferModules(categories: List<CategoryModel>): Completable
    fun searchOffers(searchTerm: String): Observable<List<OfferModel>>
}
