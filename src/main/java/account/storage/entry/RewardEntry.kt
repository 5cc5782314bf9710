/*
 * Holds one reward of a shopping transaction as a Realm row and turns it back into
 * ShoppingTransactionModel.Reward on read. The offer type and reward status are kept as strings
 * and parsed with deserializeJson. The other fields pass through unchanged.
 */
package account.storage.entry

import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.common.extensions.deserializeJson
import realm.query.RealmEntity

open class RewardEntry(
    var offerId:String = "",
    var offerBrand:String = "",
    var offerSummary:String = "",
    var offerDescription:String = "",
    var offerType:String = "",
    var offerImage:String = "",
    var offerPurchaseCondition:String? = null,
    var rewardStatus:String = ""
): RealmEntity<ShoppingTransactionModel.Reward>
{
    override fun getItem(): ShoppingTransactionModel.Reward {
        val id:String = offerId
        val offerBrand:String = offerBrand
        val offerSummary:String = offerSummary
        val offerDescription:String = offerDescription
        // If deserializeJson returns null for a stored value, the !! throws NullPointerException
        // and getItem fails for the whole reward. rewardStatus below behaves the same way.
        val offerType:ShoppingTransactionModel.OfferType = offerType.deserializeJson(ShoppingTransactionModel.OfferType::class.java)!!
        val offerImage:String = offerImage
        // This is the only nullable field, and null passes straight through to the model.
        val offerPurchaseCondition:String? = offerPurchaseCondition
        val rewardStatus:ShoppingTransactionModel.RewardStatus = rewardStatus.deserializeJson(ShoppingTransactionModel.RewardStatus::class.java)!!
        return ShoppingTransactionModel.Reward(
            offerId = id,
            offerBrand = offerBrand,
            offerSummary = offerSummary,
            offerDescription = offerDescription,
            offerType = offerType,
            offerImage = offerImage,
            offerPurchaseCondition = offerPurchaseCondition,
            rewardStatus = rewardStatus
        )
    }
}
