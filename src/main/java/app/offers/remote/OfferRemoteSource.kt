package app.offers.remote

import android.location.Location
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferActivationModel
import com.obletix.ciapp.rebates.model.OfferUpcModel
import y.b.j0.b.y_2

interface OfferRemoteSource {

    fun fetchCategoriesNearby(location: Location): y_2<List<CategoryModel>>

    /**
     * Takes many offer ids, so UPCs for several offers come back in one list.
     */
    fun fetchUpcsForOffers(offerIds: List<String>): y_2<List<OfferUpcModel>>

    fun fetchActivation(offerId: String): y_2<OfferActivationModel>
    fun filterUpcs(offerId: String, upcs: List<String>): y_2<List<String>>
}
