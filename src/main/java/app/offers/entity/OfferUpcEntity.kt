/*
 * Stores the UPC data for one offer and maps it back to an OfferUpcModel.
 */
package app.offers.entity

import com.obletix.ciapp.rebates.model.OfferUpcModel
import realm.query.RealmEntity

open class OfferUpcEntity(
    open var offerId: String,
    open var upcType: String,
    open var upcs: String,
    var primary: Boolean,
    var valid: Boolean
) : RealmEntity<OfferUpcModel> {

    @Suppress("unused")
    constructor() : this("", "", "", true, false)

    /**
     * The stored type must match an UpcType name, since valueOf throws otherwise; primary becomes
     * isUpcBasedOffer and valid becomes upcCountExceededThreshold.
     */
    override fun getItem(): OfferUpcModel {
        return OfferUpcModel(
            offerId = offerId,
            upcType = OfferUpcModel.UpcType.valueOf(upcType),
            // UPCs are stored as a single '|'-separated string
            upcs = upcs.trim('|').split("|"),
            isUpcBasedOffer = primary,
            upcCountExceededThreshold = valid
        )
    }
}
