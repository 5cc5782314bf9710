package app.rebates.transform

import android.location.Location
import app.resource.state.Optional
import app.navigation.RouteMapper
import app.result.Resource
import app.resource.state.ResourceState
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.core.Observable

/**
 * Offers the same offer calls as RebatesService, but without userAccount, and categories come from
 * getOfferModules by Location instead of getCategories.
 */
interface RebatesQueryService : RouteMapper {
    /**
     * Fetch the [OfferModel] for the given [id].
     */
    fun getOffer(id: String): Observable<ResourceState<OfferModel>>

    /**
     * Fetch an offer by the equivalent [omsCid] Id.
     */
    fun getOfferByOmsCid(omsCid: Int): Observable<Optional<OfferModel>>

    /**
     * Fetch offers that have been activated by the user.
     */
    val activatedOffers: Observable<List<OfferModel>>

    /**
     * Emits true when the user has activated offers.
     */
    fun hasActivatedOffers(): Observable<Boolean>

    /**
     * Activate an Offer using the designated [id].
     */
    fun activateOffer(id: String): Observable<Resource>

    /**
     * Updates all activated offers with UPCs, if applicable.
     */
    fun updateActivatedOfferUpcs(): Observable<Resource>

    /**
     * Search offers by a [query] string.
     */
    fun searchOffers(query: String): Observable<List<OfferModel>>

    /**
     * Search activated offers by a given UPC.
     */
    fun searchActivatedOffersForUpc(upc: String): Observable<ResourceState<List<OfferModel>>>

    /**
     * Offer modules for the given Location, each one a CategoryModel, wrapped in ResourceState
     * like getOfferModule's single result.
     */
    fun getOfferModules(location: Location): Observable<ResourceState<List<CategoryModel>>>

    /**
     * Get an Offer Module for a given category [id].
     *
     * Emit the result wrapped in a [ResourceState] or an error.
     */
    fun getOfferModule(id: String): Observable<ResourceState<CategoryModel>>
}
