/*
 * Declares the query and command operations on rebate offers and categories: fetching, activating,
 * UPC updates and search, text search, and reacting to a user-state Route. Reads return
 * ResourceState, Optional or plain list streams. Commands return Resource streams, and
 * updateForUserState returns a Completable.
 */
package app.rebates.transform

import android.location.Location
import app.resource.state.Optional
import app.navigation.Route
import io.reactivex.rxjava3.core.Completable
import app.result.Resource
import app.resource.state.ResourceState
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.core.Observable

interface RebatesQueryService {
    fun activateOffer(id: String): Observable<Resource>
    fun getOffer(id: String): Observable<ResourceState<OfferModel>>
    fun updateActivatedOfferUpcs(): Observable<Resource>
    fun getOfferModule(id: String): Observable<ResourceState<CategoryModel>>
    fun getOfferByOmsCid(omsCid: Int): Observable<Optional<OfferModel>>
    /**
     * The location is nullable, so category modules can be requested without a position.
     */
    fun getOfferModules(location: Location?): Observable<ResourceState<List<CategoryModel>>>
    fun searchActivatedOffersForUpc(upc: String): Observable<ResourceState<List<OfferModel>>>
    fun getActivatedOffers(): Observable<List<OfferModel>>
    fun hasActivatedOffers(): Observable<Boolean>
    fun updateForUserState(userState: Route): Completable
    fun searchOffers(searchTerm: String): Observable<List<OfferModel>>
}
