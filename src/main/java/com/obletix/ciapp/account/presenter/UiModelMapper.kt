/*
 * Builds the link-PayPal screen model from a single form validity flag; every text is a string
 * resource, and only the final flag varies between emissions.
 */
package com.obletix.ciapp.account.presenter

import app.account.profile.LinkPayPalControllerUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import io.reactivex.rxjava3.functions.Function

object UiModelMapper : Function<Boolean, LinkPayPalControllerUIModel> {
  override fun apply(isFormValid: Boolean): LinkPayPalControllerUIModel {
    val title = StringSource.Res(R.string.linkPayPalScreen_title_text)
    val description = StringSource.Res(R.string.linkPayPalScreen_description_text)

    val descriptionCreateAccountSpan =
      StringSource.Res(R.string.linkPayPalScreen_descriptionCreateAccountSpan_text)

    // Validators are lambdas, so each invocation builds a fresh assertion; the minimum length of 1
    // rejects an empty name with the mandatory field message.
    val firstName = LinkPayPalControllerUIModel.TextInput(
      title = StringSource.Res(R.string.linkPayPalScreen_firstNameTitle_text),
      hint = StringSource.Res(R.string.linkPayPalScreen_firstNameHint_text),
      validator = {
        lengthAssertion().apply {
          setMinLength(1)
          withMessage(R.string.common_mandatoryFieldError_text)
        }
      }
    )

    val lastName = LinkPayPalControllerUIModel.TextInput(
      title = StringSource.Res(R.string.linkPayPalScreen_lastNameTitle_text),
      hint = StringSource.Res(R.string.linkPayPalScreen_lastNameHint_text),
      validator = {
        lengthAssertion().apply {
          setMinLength(1)
          withMessage(R.string.common_mandatoryFieldError_text)
        }
      }
    )

    // Email uses a separate email assertion, with no length rule set here.
    val emailAddress = LinkPayPalControllerUIModel.TextInput(
      title = StringSource.Res(R.string.linkPayPalScreen_emailTitle_text),
      hint = StringSource.Res(R.string.linkPayPalScreen_emailHint_text),
      validator = { emailAssertion() }
    )

    val linkButton = StringSource.Res(R.string.linkPayPalScreen_link_button)
    val laterButton = StringSource.Res(R.string.linkPayPalScreen_later_button)

    // Arguments are positional, so their order must match the constructor's parameters; for
    // example a false flag from the combiner lands in the last slot.
    return LinkPayPalControllerUIModel(
      title,
      description,
      descriptionCreateAccountSpan,
      firstName,
      lastName,
      emailAddress,
      linkButton,
      laterButton,
      isFormValid
    )
  }
}
