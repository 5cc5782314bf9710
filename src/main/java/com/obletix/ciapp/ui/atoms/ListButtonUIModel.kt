package com.obletix.ciapp.ui.atoms

import app.imageloader.ImageSource
import com.obletix.ciapp.common.StringSource

/**
 * A full-width text button at the end of a list, with an optional header line and icon.
 */
data class ListButtonUIModel(
    val title: StringSource,
    val style: Style,
    val buttonTapped: () -> Unit,
    val titleHeader: StringSource? = null,
    val icon: ImageSource? = null
) {
    enum class Style { PLAIN, GROUPED }
}
