/*
 * When invoked, shows a short Android toast reading "cell tapped" using the context of the held
 * RedemptionOfferView.
 */
package com.obletix.ciapp.ui.debug

import android.widget.Toast
import app.ui.components.RedemptionOfferView

class CellTappedRedemptionOfferAction1(private val thisApply: RedemptionOfferView) : Function0<Unit> {
    override fun invoke() {
        Toast.makeText(thisApply.context, "cell tapped", Toast.LENGTH_SHORT).show()
    }
}
