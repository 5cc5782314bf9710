/*
 * Picks the first retailer whose name contains a fixed search text and returns the account store's
 * Single that links it, passing a fixed numeric string. If no name matches, apply throws
 * IllegalStateException.
 */
package app.redeem.debug.lookup

import com.obletix.ciapp.redeem.debug.RedeemPlatformAPIDebugController
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import java.util.Locale

class SafewayRedeemFunction(val owner: RedeemPlatformAPIDebugController) :
    Function<List<RetailerModel>, Single<out Any>> {
    override fun apply(retailers: List<RetailerModel>): Single<out Any> {
        // Lowercasing with Locale.US makes the match the same on every device locale.
        val safeway = retailers.firstOrNull { it.name.toLowerCase(Locale.US).contains("safeway") }
            ?: throw IllegalStateException("Safeway not found")
        return owner.accountStore.linkRetailer(safeway.id, "41002921370")
    }
}
