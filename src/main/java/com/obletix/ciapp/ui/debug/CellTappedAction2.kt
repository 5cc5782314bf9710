/*
 * When invoked, shows a short Android toast reading "cell tapped" using the context of the held
 * RedemptionReceiptView.
 */
package com.obletix.ciapp.ui.debug

import android.widget.Toast
import app.ui.components.RedemptionReceiptView

class CellTappedAction2(private val thisApply: RedemptionReceiptView) : Function0<Unit> {
    override fun invoke() {
        Toast.makeText(thisApply.context, "cell tapped", Toast.LENGTH_SHORT).show()
    }
}
