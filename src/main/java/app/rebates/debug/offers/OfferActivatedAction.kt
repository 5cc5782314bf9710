package app.rebates.debug.offers

import android.widget.Toast
import y.b.j0.d.a

class OfferActivatedAction(
    private val owner: OnAttachActivated
) : a {

    override fun run() {
        // Throws NullPointerException if owner.outer has no context when this runs.
        Toast.makeText(owner.outer.context!!, "Offer activated", Toast.LENGTH_SHORT).show()
    }
}
