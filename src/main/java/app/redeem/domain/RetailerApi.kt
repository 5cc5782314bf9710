/*
 * Declares the retailer data operations as Rx streams, on top of route mapping. Results that can
 * load or fail come wrapped in ResourceState or Resource, and lookups that may be absent come
 * wrapped in Optional. Chain linking is a Completable with no value.
 */
package app.redeem.domain

import app.navigation.RouteMapper
import app.resource.state.ResourceState
import app.result.Resource
import app.resource.state.Optional
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

interface RetailerApi : RouteMapper {
    fun getOffers(): Observable<List<OfferModel>>
    fun getOffers(upc: String): Observable<ResourceState<List<OfferModel>>>
    fun getUserAccount(): Observable<Optional<UserAccountModel>>
    fun getLinkState(): Observable<Resource>
    fun getRetailers(): Observable<ResourceState<List<RetailerModel>>>
    fun getRetailer(retailerId: String): Observable<ResourceState<RetailerModel>>
    fun refreshRetailer(): Observable<Optional<RetailerModel>>
    /**
     * Links a retailer by id with a proxy identifier; progress and outcome arrive as Resource
     * values.
     */
    fun linkRetailer(retailerId: String, proxyIdentifier: String): Observable<Resource>
    fun linkChain(chainAlias: String): Completable
    fun searchRetailers(searchTerm: String): Observable<List<RetailerModel>>
    fun linkState(retailerId: String): Observable<Resource>
}
