/*
 * Holds the texts and input models the registration screen shows: header, sign-in prompt, Facebook
 * and Apple options, expansion button, email, password and zip inputs.
 */
package app.account.profile

import app.ui.atoms.ExpansionButtonUIModel
import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.PasswordValidatedTextInputUIModel
import app.ui.components.TextInputUIModel
import com.obletix.ciapp.common.StringSource

/**
 * The consent text is split into plain parts and separate span parts for terms of use, privacy
 * policy and CCPA.
 */
data class RegisterEntry(
  val header: TitleHeaderUIModel,
  val signInText: StringSource,
  val signInSpanText: StringSource,
  val facebookRegisterText: StringSource,
  val appleRegisterText: StringSource,
  val expansionButton: ExpansionButtonUIModel,
  val email: TextInputUIModel,
  val password: PasswordValidatedTextInputUIModel,
  val zip: TextInputUIModel,
  val agreeToText: StringSource,
  val termsOfUserSpanText: StringSource,
  val andText: StringSource,
  val privacyPolicySpanText: StringSource,
  val marketingEmailsText: StringSource,
  val ccpaSpanText: StringSource,
  val californiaResidentsText: StringSource
)
