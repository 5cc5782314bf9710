/*
 * Carries what a permission prompt shows: header, description, image, the grant button label and
 * the maybe-later button label.
 */
package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.ui.atoms.TitleHeaderUIModel
import app.imageloader.ImageSource

public data class PermissionUIModel(
    val header: TitleHeaderUIModel,
    val description: StringSource,
    val permissionImage: ImageSource,
    val permissionButtonTitle: StringSource,
    val maybeLaterButtonTitle: StringSource
)
