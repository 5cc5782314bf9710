package app.rebates.data

import app.resource.state.Optional
import app.navigation.RouteMapper
import app.result.Resource
import app.resource.state.ResourceState
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.core.Observable

/**
 * Source of rebate offers and categories. As a RouteMapper it also takes part in route mapping.
 */
interface RebatesService : RouteMapper {

    /**
     * Wrapped in Optional so the stream can still emit when there is no account, since an
     * Optional's value may be null.
     */
    val userAccount: Observable<Optional<UserAccountModel>>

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
     * Fetch the available [CategoryModel] wrapped in a [ResourceState], or emit an error.
     */
    fun getCategories(): Observable<ResourceState<List<CategoryModel>>>

    /**
     * Get an Offer Module for a given category [id].
     *
     * Emit the result wrapped in a [ResourceState] or an error.
     */
    fun getOfferModule(id: String): Observable<ResourceState<CategoryModel>>
}
