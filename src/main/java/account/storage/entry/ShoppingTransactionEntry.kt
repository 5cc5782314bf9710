/*
 * Stores one shopping transaction as a Realm row, with its rewards as a RealmList of RewardEntry
 * rows, and rebuilds a ShoppingTransactionModel on read. Dates are kept as epoch milliseconds and
 * the transaction type as a string parsed with deserializeJson. Because getItem calls
 * RewardEntry.getItem for every reward, a reward that throws makes the whole transaction fail to
 * load.
 */
package account.storage.entry

import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.common.extensions.deserializeJson
import io.realm.RealmList
import java.util.Date
import realm.query.RealmEntity

open class ShoppingTransactionEntry(
    var id:String = "",
    var partnerId:String = "",
    var bannerOMSPid:Int = 0,
    var tripDate:Long = 0L,
    var transactionDate:Long = 0L,
    var totalRewardValue:Double = 0.0,
    var transactionType:String = "",
    var retailerLogoImageUrl:String = "",
    var retailerDisplayName:String = "",
    var rewards:RealmList<RewardEntry> = RealmList()
): RealmEntity<ShoppingTransactionModel>
{
    /**
     * Realm needs a public no-argument constructor. This one repeats the primary constructor's
     * defaults, so a changed default must be changed in both places.
     */
    constructor(): this(
        id = "",
        partnerId = "",
        bannerOMSPid = 0,
        tripDate = 0L,
        transactionDate = 0L,
        totalRewardValue = 0.0,
        transactionType = "",
        retailerLogoImageUrl = "",
        retailerDisplayName = "",
        rewards = RealmList()
    )

    override fun getItem(): ShoppingTransactionModel {
        val id:String = id
        val partnerId:String = partnerId
        val bannerOMSPid:Int = bannerOMSPid
        // Unlike transactionDate, a stored 0 is not treated as missing. It becomes the epoch itself.
        val tripDate:Date = Date(tripDate)
        // a stored 0 means there is no transaction date
        val transactionDate:Date? = transactionDate
            .takeUnless { it == 0L }
            ?.let { Date(it) }
        val transactionType:ShoppingTransactionModel.TransactionType = transactionType
            .deserializeJson(ShoppingTransactionModel.TransactionType::class.java)!!
        val retailerLogoImageUrl:String = retailerLogoImageUrl
        val retailerDisplayName:String = retailerDisplayName
        // Rewards are converted in list order, so the model keeps the stored order, and an empty
        // list gives an empty model list.
        val rewards:List<ShoppingTransactionModel.Reward> = rewards
            .map { entry -> entry.getItem() }
        // Copied as stored rather than summed from rewards, so nothing here keeps it equal to
        // their total.
        val totalRewardValue:Double = totalRewardValue
        return ShoppingTransactionModel(
            id = id,
            partnerId = partnerId,
            bannerOMSPid = bannerOMSPid,
            tripDate = tripDate,
            transactionDate = transactionDate,
            transactionType = transactionType,
            retailerLogoImageUrl = retailerLogoImageUrl,
            retailerDisplayName = retailerDisplayName,
            rewards = rewards,
            totalRewardValue = totalRewardValue
        )
    }
}
