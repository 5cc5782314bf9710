/*
 * Declares the retailer data operations: loading by optional location, lookup by id or alias,
 * linking and unlinking, search, and cache invalidation. Most reads stream ResourceState values
 * over Observable. Link changes report a Resource, and cache invalidation completes without a
 * value.
 */
package app.retailers.data

import android.location.Location
import app.resource.state.Optional
import app.navigation.Route
import io.reactivex.rxjava3.core.Completable
import app.result.Resource
import app.resource.state.ResourceState
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Observable

interface RetailerRepository {
    fun getRetailers(location: Location?): Observable<ResourceState<List<RetailerModel>>>
    fun getRetailerDetails(retailerId: String): Observable<ResourceState<RetailerModel>>
    fun getRetailerById(storeNameAlias: String): Observable<ResourceState<RetailerModel>>
    fun linkRetailer(retailerId: String, proxyIdentifier: String): Observable<Resource>
    fun unlinkRetailer(retailerId: String): Observable<Resource>
    fun getSelectedRetailer(): Observable<Optional<RetailerModel>>
    fun searchRetailers(searchTerm: String): Observable<List<RetailerModel>>
    fun invalidateCache(userState: Route): Completable
}
