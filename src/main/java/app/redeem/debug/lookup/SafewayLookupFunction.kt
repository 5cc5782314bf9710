/*
 * Picks the first retailer whose name contains a fixed search text and returns the account store's
 * Single that unlinks that retailer. If no name matches, including for an empty list, apply throws
 * IllegalStateException.
 */
package app.redeem.debug.lookup

import com.obletix.ciapp.redeem.debug.RedeemPlatformAPIDebugController
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import java.util.Locale

class SafewayLookupFunction(val owner: RedeemPlatformAPIDebugController) :
    Function<List<RetailerModel>, Single<out Any>> {
    override fun apply(retailers: List<RetailerModel>): Single<out Any> {
        // Locale.US keeps the lowercasing independent of the device language.
        val safeway = retailers.firstOrNull { it.name.toLowerCase(Locale.US).contains("safeway") }
            ?: throw IllegalStateException("Safeway not found")
        return owner.accountStore.unlinkRetailer(safeway.id)
    }
}
