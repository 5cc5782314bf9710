/*
 * Holds a request-location button's title, its activity and its top margin, which is picked from
 * fixed dp steps.
 */
package com.obletix.ciapp.redeem.view.binder

import android.app.Activity
import com.obletix.ciapp.common.StringSource
import app.ui.text.dpToPx

class RequestLocationButtonUIModel (val title: StringSource,
                                    val activity: Activity,
                                    val topMargin: Size) {
    enum class Size (val size: Int) {
        NONE        (0),
        SMALL       (8),
        MEDIUM      (16),
        LARGE       (24),
        XLARGE      (32);

        /**
         * This is converted again on every read, so MEDIUM gives dpToPx(16).
         */
        val dpSize: Int
            get() = dpToPx(size)
    }
}
