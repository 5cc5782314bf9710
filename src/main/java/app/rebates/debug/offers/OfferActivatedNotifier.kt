/*
 * Action that shows a short "Offer activated" toast in the context reached through owner.outer.
 */
package app.rebates.debug.offers

import android.widget.Toast
import io.reactivex.rxjava3.functions.Action

class OfferActivatedNotifier(
    private val owner: OnAttachNotified
) : Action {

    override fun run() {
        // The !! throws if that context is null.
        Toast.makeText(owner.outer.context!!, "Offer activated", Toast.LENGTH_SHORT).show()
    }
}
