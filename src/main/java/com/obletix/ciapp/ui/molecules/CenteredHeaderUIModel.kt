/*
 * Holds the optional image, title, subtitle icon and subtitle for a centered header, with a
 * required vertical margin chosen from fixed steps.
 */
package com.obletix.ciapp.ui.molecules

import app.ui.text.dpToPx
import app.imageloader.ImageSource
import com.obletix.ciapp.common.StringSource

data class CenteredHeaderUIModel(
    val image: ImageSource? = null,
    val title: StringSource? = null,
    val subtitleIcon: ImageSource? = null,
    val subtitle: StringSource? = null,
    val verticalMargin: Size
) {

    enum class Size(val size: Int) {
        XSMALL(0), SMALL(8), MEDIUM(16), LARGE(24), XLARGE(32);

        /**
         * Converted from dp to pixels on each read, for example MEDIUM's 16 dp.
         */
        val dpSize: Int
            get() = size.dpToPx()
    }
}
