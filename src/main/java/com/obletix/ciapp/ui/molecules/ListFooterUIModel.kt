/*
 * Holds a list footer's title and whether it is start-aligned or centered.
 */
package com.obletix.ciapp.ui.molecules

import com.obletix.ciapp.common.StringSource

data class ListFooterUIModel(
    val title: StringSource,
    val style: Style
) {

    enum class Style {
        START_ALIGNED, CENTERED
    }
}
