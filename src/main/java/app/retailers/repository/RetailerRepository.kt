/*
 * Backs the retailer API with observables supplied at construction, one per operation it serves.
 * Each of the four wired methods ignores its arguments and returns its supplied stream unchanged.
 * When no stream was given, it returns a stream that fails on subscription with
 * UninitializedPropertyAccessException.
 */
package app.retailers.repository

import app.navigation.Route
import app.redeem.domain.RetailerApi
import app.resource.state.ResourceState
import app.result.Resource
import app.resource.state.Optional
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

/**
 * Every stream defaults to null, so callers set only the ones their path needs. A stream left null
 * surfaces as an error only when subscribed, not at the call.
 */
class RetailerRepository(
    private val retailersObs: Observable<ResourceState<List<RetailerModel>>>? = null,
    private val retailerObs: Observable<ResourceState<RetailerModel>>? = null,
    private val linkRetailerObs: Observable<Resource>? = null,
    private val userAccountObs: Observable<Optional<UserAccountModel>>? = null
) : RetailerApi {
    override fun getRetailers(): Observable<ResourceState<List<RetailerModel>>> =
        retailersObs ?: Observable.error(UninitializedPropertyAccessException("getRetailersObs must be setup"))

    override fun getLinkState(): Observable<Resource> = TODO("Not yet implemented")

    /**
     * Both arguments are ignored: every call returns the same supplied stream, so any retailer and
     * identifier see identical results.
     */
    override fun linkRetailer(retailerId: String, proxyIdentifier: String): Observable<Resource> =
        linkRetailerObs ?: Observable.error(UninitializedPropertyAccessException("linkRetailerObs must be setup"))

    override fun getOffers(): Observable<List<OfferModel>> = TODO("Not yet implemented")

    override fun getOffers(upc: String): Observable<ResourceState<List<OfferModel>>> = TODO("Not yet implemented")

    override fun searchRetailers(searchTerm: String): Observable<List<RetailerModel>> = TODO("Not yet implemented")

    /**
     * Follows the same pattern, returning the supplied account stream or an error on subscribe.
     */
    override fun getUserAccount(): Observable<Optional<UserAccountModel>> =
        userAccountObs ?: Observable.error(UninitializedPropertyAccessException("getUserAccountObs must be setup"))

    override fun linkChain(chainAlias: String): Completable = TODO("Not yet implemented")

    override fun linkState(retailerId: String): Observable<Resource> = TODO("Not yet implemented")

    override fun refreshRetailer(): Observable<Optional<RetailerModel>> = TODO("Not yet implemented")

    /**
     * retailerId is not used, so every id gets the one supplied stream.
     */
    override fun getRetailer(retailerId: String): Observable<ResourceState<RetailerModel>> =
        retailerObs ?: Observable.error(UninitializedPropertyAccessException("getRetailerObs must be setup"))

    override fun map(userState: Route): Completable = TODO("Not yet implemented")
}
