/*
 * Bundles what the request-code view needs as one immutable value: header, description, phone
 * number input, SMS and call button labels, submitting text, legal text pieces and a flag for
 * enabling the buttons.
 */
package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.TextInputUIModel

data class RequestCodeUIModel(
    val header: TitleHeaderUIModel,
    val description: StringSource,
    val phoneNumberTextInput: TextInputUIModel,
    val smsButtonText: StringSource,
    val phoneCallButtonText: StringSource,
    val submittingText: StringSource,
    val termsOfUseText: StringSource,
    val andText: StringSource,
    val privacyPolicyText: StringSource,
    val standardRatesText: StringSource,
    val enableButtons: Boolean
)
