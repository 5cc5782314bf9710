/*
 * Describes a profile list section header: a required title, with an optional icon, subtitle and
 * color value.
 */
package app.ui.components

import app.imageloader.ImageSource
import app.ui.text.Value
import com.obletix.ciapp.common.StringSource

data class ProfileListHeaderUIModel(
    val title: StringSource,
    val icon: ImageSource? = null,
    val subtitle: StringSource? = null,
    val color: Value? = null
)
