package app.offers.remote

import android.location.Location
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferActivationModel
import com.obletix.ciapp.rebates.model.OfferUpcModel
import io.reactivex.rxjava3.core.Single

interface OfferRemoteSource {

    fun fetchCategoriesNearby(location: Location): Single<List<CategoryModel>>

    /**
     * Takes many offer ids, so UPCs for several offers come back in one list.
     */
    fun fetchUpcsForOffers(offerIds: List<String>): Single<List<OfferUpcModel>>

    fun fetchActivation(offerId: String): Single<OfferActivationModel>
    fun filterUpcs(offerId: String, upcs: List<String>): Single<List<String>>
}
