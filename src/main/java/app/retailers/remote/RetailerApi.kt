/*
 * Declares remote retailer calls as Singles. Linking with a proxy returns the resulting link
 * state.
 */
package app.retailers.remote

import android.location.Location
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Single

interface RetailerApi {
    fun getRetailers(location: Location?): Single<List<RetailerModel>>
    fun unlinkRetailer(id: String): Single<Unit>
    fun linkRetailer(id: String, proxy: String): Single<RetailerModel.UserLinkState>
}
