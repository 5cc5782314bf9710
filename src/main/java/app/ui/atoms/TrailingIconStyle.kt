/*
 * A fixed set of trailing icon choices: an external-link drawable, a chevron drawable, or none,
 * whose icon is null.
 */
package app.ui.atoms

import app.imageloader.ImageSource
import com.obletix.ciapp.R

sealed class TrailingIconStyle(
    val icon: ImageSource?
) {
    object ExternalLinkIconStyle : TrailingIconStyle(ImageSource.DrawableSource(R.drawable.ic_external_link))
    object ChevronIconStyle : TrailingIconStyle(ImageSource.DrawableSource(R.drawable.ic_chevron_right))
    object NoIconStyle : TrailingIconStyle(null)
}
