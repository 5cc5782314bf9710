package com.obletix.ciapp.ui.atoms

import app.ui.text.dpToPx

/**
 * A gap between list sections: plain space with a divider, or a grouped (tinted) band.
 */
data class ListSeparatorUIModel(
    val style: Style,
    val size: Size,
    val hasBottomSpace: Boolean = true
) {
    enum class Style { PLAIN, GROUPED }

    enum class Size(private val dp: Int) {
        XSMALL(4), SMALL(8), MEDIUM(16), LARGE(24), XLARGE(32);

        /** The height in pixels. */
        val dpSize: Int get() = dpToPx(dp)
    }
}
