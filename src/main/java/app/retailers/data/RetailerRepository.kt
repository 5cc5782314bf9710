package app.retailers.data

import android.location.Location
import app.resource.state.Optional
import app.navigation.RouteMapper
import app.result.Resource
import app.resource.state.ResourceState
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Observable

/**
 * Every call returns an Observable rather than a direct value. Lookups that can fail are wrapped
 * in ResourceState.
 */
interface RetailerRepository : RouteMapper {

    fun searchRetailers(query: String): Observable<List<RetailerModel>>
    fun getRetailerById(id: String): Observable<ResourceState<RetailerModel>>
    fun getRetailerDetails(id: String): Observable<ResourceState<RetailerModel>>
    /**
     * Emits an empty Optional when no retailer is selected.
     */
    fun getSelectedRetailer(): Observable<Optional<RetailerModel>>
    fun getNearbyRetailers(location: Location): Observable<ResourceState<List<RetailerModel>>>
    fun unlinkRetailer(retailerId: String): Observable<Resource>
    /**
     * Linking needs a code besides the retailer id. Both link calls report only a Resource
     * outcome.
     */
    fun linkRetailer(retailerId: String, code: String): Observable<Resource>

}
