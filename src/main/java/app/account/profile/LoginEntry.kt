/*
 * Groups the login screen's header, email and password inputs, and the Apple and Facebook sign-in
 * labels into one value.
 */
package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.TextInputUIModel

data class LoginEntry(
    val titleHeader: TitleHeaderUIModel,
    val emailInput: TextInputUIModel,
    val passwordInput: TextInputUIModel,
    val appleSignInText: StringSource,
    val facebookSignInText: StringSource)
