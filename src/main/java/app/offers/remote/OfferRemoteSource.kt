/*
 * Declares the remote offer calls as Singles: loading categories for an optional location,
 * activating an offer, loading UPCs for offer ids, and matching a UPC against ids.
 */
package app.offers.remote

import android.location.Location
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferActivationModel
import com.obletix.ciapp.rebates.model.OfferUpcModel
import io.reactivex.rxjava3.core.Single

interface OfferRemoteSource {

    fun getOfferModules(location: Location?): Single<List<CategoryModel>>

    fun activateOffer(offerId: String): Single<OfferActivationModel>

    fun getUpcs(offerIds: List<String>): Single<List<OfferUpcModel>>

    fun matchUpcForOffers(upc: String, offerIds: List<String>): Single<List<String>>
}
