/*
 * Describes the link-PayPal form: its texts, three named inputs with their own validation rules,
 * link and later buttons, and whether linking is enabled.
 */
package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.ui.validation.TextInputBuilder

data class LinkPayPalControllerUIModel(
    val title: StringSource,
    val description: StringSource,
    val descriptionCreateAccountSpan: StringSource,
    val firstNameInput: TextInput,
    val lastNameInput: TextInput,
    val emailInput: TextInput,
    val linkButtonTitle: StringSource,
    val laterButtonTitle: StringSource,
    val isLinkPayPalEnabled: Boolean) {

    /**
     * The validator is a receiver lambda that configures a TextInputBuilder, leaving it to the
     * builder's user to apply the rules.
     */
    data class TextInput(val title: StringSource, val hint: StringSource, val validator: TextInputBuilder.() -> Unit)
}
