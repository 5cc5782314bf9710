/*
 * Orders payout transactions by trip date, newest first, because it compares the second item's
 * date against the first's.
 */
package app.account.presenter.contracts

import com.obletix.ciapp.account.model.PayoutTransactionModel
import java.util.Comparator

class PayoutDateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o2 as PayoutTransactionModel).tripDate, (o1 as PayoutTransactionModel).tripDate)
}
