/*
 * Pairs a title header with a message source, and its toString is written by hand rather than
 * generated.
 */
package app.account.profile

import app.ui.atoms.TitleHeaderUIModel
import com.obletix.ciapp.common.StringSource

data class UserAuthenticatedUIModel(
        val header: TitleHeaderUIModel,
        val message: StringSource) {

    override fun toString(): String = "UserAuthenticatedUIModel(header=$header$message"
}
