/*
 * Bundles the verification-code screen's header, description, code input, verify and try-again
 * labels, the two help texts, and the button-enabled flag.
 */
package app.account.profile

import com.obletix.ciapp.common.StringSource
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.TextInputUIModel

/**
 * The enableButton flag travels with the texts, so a change in the button state means building a
 * new model, usually with copy.
 */
data class VerifyCodeUIModel(
    val header: TitleHeaderUIModel,
    val description: StringSource,
    val verificationCodeTextInput: TextInputUIModel,
    val verifyButtonText: StringSource,
    val tryAgainButtonText: StringSource,
    val didNotGetCodeText: StringSource,
    val checkYouPhoneText: StringSource,
    val enableButton: Boolean)
