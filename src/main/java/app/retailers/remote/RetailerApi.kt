package app.retailers.remote

import android.location.Location
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Single

interface RetailerApi {
    fun getNearbyRetailers(location: Location): Single<List<RetailerModel>>
    /**
     * Link state is looked up per retailer and user email.
     */
    fun getUserLinkState(retailerId: String, email: String): Single<RetailerModel.UserLinkState>
    /**
     * Emits only Unit, so a refresh returns no retailer data.
     */
    fun refreshRetailer(id: String): Single<Unit>

}
