/*
 * Stores an offer with separate id, omsCid, rank, activation date and search columns beside the
 * whole model as JSON. Building from a model cleans the product name and strips stop words from
 * the description for search, and keeps the date as epoch milliseconds. getItem rebuilds the model
 * from the JSON alone.
 */
package app.offers.entity

import com.obletix.ciapp.common.database.cleanSearchString
import com.obletix.ciapp.common.database.filterStopWords
import com.obletix.ciapp.common.extensions.deserializeJson
import com.obletix.ciapp.common.extensions.serializeJson
import com.obletix.ciapp.rebates.model.OfferModel
import realm.query.RealmEntity

open class OfferEntity(
    open var id: String,
    open var omsCid: Int,
    open var searchProductName: String,
    open var searchDescription: String,
    open var activationDate: Long?,
    open var offerRank: Int?,
    open var jsonModel: String
) : RealmEntity<OfferModel> {
    @Suppress("unused")
    constructor() : this("", 0, "", "", null, null, "{}")

    constructor(offer: OfferModel) : this(
        id = offer.id,
        omsCid = offer.omsCid,
        searchProductName = offer.productName.cleanSearchString(),
        searchDescription = offer.description.filterStopWords(),
        activationDate = offer.activationDate?.time,
        offerRank = offer.offerRank,
        jsonModel = offer.serializeJson()!!
    )


    override fun getItem(): OfferModel = jsonModel.deserializeJson(OfferModel::class.java)!!
}
