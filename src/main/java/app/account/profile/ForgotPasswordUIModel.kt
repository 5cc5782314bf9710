/*
 * Holds everything the forgot-password screen renders as one value: header, description, email
 * input, send-link label and enabled state.
 */
package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.TextInputUIModel

/**
 * Equality is by value, so two models with identical fields compare equal.
 */
data class ForgotPasswordUIModel(
    val header: TitleHeaderUIModel,
    val description: StringSource,
    val emailAddressTextInput: TextInputUIModel,
    val sendLinkTitle: StringSource,
    val isLinkButtonEnabled: Boolean)
