/*
 * Takes a String but ignores it, showing a short "cell tapped" toast with the held
 * RedemptionView's context.
 */
package com.obletix.ciapp.ui.debug

import android.widget.Toast
import app.ui.components.RedemptionView

class CellTappedStringAction4(private val thisApply: RedemptionView) : Function1<String, Unit> {
    override fun invoke(value: String) {
        Toast.makeText(thisApply.context, "cell tapped", Toast.LENGTH_SHORT).show()
    }
}
