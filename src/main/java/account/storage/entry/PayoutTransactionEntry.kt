/*
 * Keeps one payout as a Realm row of strings and numbers and rebuilds a PayoutTransactionModel
 * from it on read.
 */
package account.storage.entry

import com.obletix.ciapp.account.model.PayoutTransactionModel
import java.util.Date
import realm.query.RealmEntity

open class PayoutTransactionEntry(
    var id:String = "",
    var amount:Double = 0.0,
    var status:String = "",
    var tripDate:Long = 0L
): RealmEntity<PayoutTransactionModel>
{
    override fun getItem(): PayoutTransactionModel {
        val id:String = id
        val amount:Double = amount
        // enumValueOf needs the exact constant name and throws IllegalArgumentException otherwise.
        val status:PayoutTransactionModel.Status = enumValueOf(status)
        // tripDate holds epoch milliseconds, so the default 0 gives the epoch rather than no date.
        val tripDate:Date = Date(tripDate)
        return PayoutTransactionModel(
            id = id,
            amount = amount,
            status = status,
            tripDate = tripDate
        )
    }
}
