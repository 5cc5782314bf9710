package app.redeem.debug.lookup

import com.obletix.ciapp.redeem.debug.OnAttachLookupStep
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function
import java.util.Locale

class SafewayLookupFunction(val owner: OnAttachLookupStep) :
    Function<List<RetailerModel>, Completable> {
    override fun apply(retailers: List<RetailerModel>): Completable {
        // Locale.US lowercasing keeps the match independent of the device locale, and a missing
        // retailer throws inside the stream.
        val safeway = retailers.firstOrNull { it.name.toLowerCase(Locale.US).contains("safeway") }
            ?: throw IllegalStateException("Safeway not found")
        return owner.parent.controller.accountStore.lookup(safeway.id)
    }
}
