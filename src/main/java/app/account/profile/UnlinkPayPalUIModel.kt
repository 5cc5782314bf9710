/*
 * Holds a logo image source plus text sources for the description, email and unlink button label.
 */
package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.imageloader.ImageSource

data class UnlinkPayPalUIModel(
    val logo: ImageSource,
    val description: StringSource,
    val email: StringSource,
    val unlinkButton: StringSource
)
