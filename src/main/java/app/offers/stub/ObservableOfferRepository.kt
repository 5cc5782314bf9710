/*
 * Serves RebatesService calls from observables fixed at construction, so callers can be driven
 * with canned streams. Each of the five supported calls hands back its constructor observable
 * unchanged. When that argument was left null, it returns an Observable that fails with
 * UninitializedPropertyAccessException on subscription, so the call itself never throws. Nothing
 * is mutated after construction, so calls need no particular order.
 */
package app.offers.stub

import app.navigation.Route
import app.rebates.data.RebatesService
import app.resource.state.ResourceState
import app.result.Resource
import app.resource.state.Optional
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

// Stub repository: each supported call returns the observable given here, or an error one when it was not set.
class ObservableOfferRepository(
        private val offerModulesObs: Observable<ResourceState<List<CategoryModel>>>? = null,
        private val categoryObs: Observable<ResourceState<CategoryModel>>? = null,
        private val offerObs: Observable<ResourceState<OfferModel>>? = null,
        private val activateOfferObs: Observable<Resource>? = null,
        private val userAccountObs: Observable<Optional<UserAccountModel>>? = null
) : RebatesService {
    /**
     * The same instance goes to every caller, so whether repeated subscriptions replay or share
     * emissions depends on the observable supplied.
     */
    override fun getCategories(): Observable<ResourceState<List<CategoryModel>>> =
            offerModulesObs ?: Observable.error(UninitializedPropertyAccessException("getOfferModulesObs must be setup"))

    /**
     * The id is ignored: getOfferModule("1") and getOfferModule("2") both yield categoryObs.
     */
    override fun getOfferModule(id: String): Observable<ResourceState<CategoryModel>> =
            categoryObs ?: Observable.error(UninitializedPropertyAccessException("getCategoryObs must be setup"))

    /**
     * As with getOfferModule, every id maps to the one offerObs stream.
     */
    override fun getOffer(id: String): Observable<ResourceState<OfferModel>> =
            offerObs ?: Observable.error(UninitializedPropertyAccessException("getOfferObs must be setup"))

    /**
     * This is a getter rather than a stored value, so each access re-evaluates the fallback and
     * builds a new error Observable when userAccountObs is null.
     */
    override val userAccount: Observable<Optional<UserAccountModel>> get() =
            userAccountObs ?: Observable.error(UninitializedPropertyAccessException("getUserAccountObs must be setup"))

    /**
     * The activation outcome comes solely from activateOfferObs; the id never reaches it.
     */
    override fun activateOffer(id: String): Observable<Resource> =
            activateOfferObs ?: Observable.error(UninitializedPropertyAccessException("activateOfferObs must be setup"))

    // The remaining operations are not implemented by this stub.
    override fun updateActivatedOfferUpcs(): Observable<Resource> =
            TODO("Not yet implemented")

    override val activatedOffers: Observable<List<OfferModel>> get() =
            TODO("Not yet implemented")

    override fun searchOffers(searchTerm: String): Observable<List<OfferModel>> =
            TODO("Not yet implemented")

    override fun getOfferByOmsCid(omsCid: Int): Observable<Optional<OfferModel>> =
            TODO("Not yet implemented")

    override fun searchActivatedOffersForUpc(upc: String): Observable<ResourceState<List<OfferModel>>> =
            TODO("Not yet implemented")

    override fun hasActivatedOffers(): Observable<Boolean> =
            TODO("Not yet implemented")

    override fun map(userState: Route): Completable =
            TODO("Not yet implemented")

}
