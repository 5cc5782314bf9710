/*
 * Carries a toolbar's title, optional tinted icon, optional complementary title and optional
 * title-click callback.
 */
package app.ui.components

import app.imageloader.ImageSource
import com.obletix.ciapp.common.StringSource

data class ToolbarUIModel(
    val title: StringSource,
    val icon: ImageSource? = null,
    val iconTint: Int? = null,
    val complementaryTitle: StringSource? = null,
    val onTitleClick: (() -> Unit)? = null
)
