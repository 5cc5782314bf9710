/*
 * Turns an optional user account into the account screen's sections. An empty Optional gives one
 * section with no cells. A present user gives three sections in a fixed order: email and password,
 * payout, and zip code. The payout header is worked out first from two checks, whether the phone
 * is verified and whether any payment method is set, and is then placed on the payout section.
 */
package app.account.presenter.contracts

import app.account.profile.ProfileCell
import app.account.profile.ProfileSectionUIModel
import app.resource.state.Optional
import app.ui.text.Value
import app.imageloader.ImageSource
import app.ui.components.ProfileListHeaderUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.molecules.ListFooterUIModel
import io.reactivex.rxjava3.functions.Function

object AccountScreenMapper : Function<Optional<UserAccountModel>, List<ProfileSectionUIModel>> {

    override fun apply(userOptional: Optional<UserAccountModel>): List<ProfileSectionUIModel> {
        // When there is no user, apply returns one empty section instead of an empty list, so
        // consumers always receive at least one section.
        val user = userOptional.value ?: return listOf(ProfileSectionUIModel(emptyList()))

        // The ready header needs both checks to pass. If either step is missing, the else branch
        // builds the invalid header.
        val readyIndicatorHeader = if (user.paymentMethod != null && user.phone.isVerified) {
            ProfileListHeaderUIModel(
                title = StringSource.Res(R.string.accountScreen_readyPayoutHeader_text),
                icon = ImageSource.DrawableSource(R.drawable.ic_validation_valid),
                color = Value.ResValue(R.color.color21827A)
            )
        } else {
            // Each missing-step text is null when its step is already done, so listOfNotNull below
            // can drop it.
            val missingVerifyStep = if (!user.phone.isVerified) {
                StringSource.Res(R.string.accountScreen_missingVerifyStepHeader_text)
            } else null

            val missingPaymentStep = if (user.paymentMethod == null) {
                StringSource.Res(R.string.accountScreen_missingPaymentMethodStepHeader_text)
            } else null

            // The subtitle depends on which steps are missing. With both missing it is the verify
            // text, a "\n", then the payment text. With only payment missing it is the payment
            // text alone. With only verification missing it is the verify text followed by "\n".
            ProfileListHeaderUIModel(
                title = StringSource.Res(R.string.accountScreen_missingPayoutHeader_text),
                subtitle = StringSource.Concat(
                    listOfNotNull(
                        missingVerifyStep,
                        if (missingVerifyStep != null) StringSource.String("\n") else null,
                        missingPaymentStep
                    )
                ),
                icon = ImageSource.DrawableSource(R.drawable.ic_validation_invalid),
                color = Value.ResValue(R.color.colorE00062)
            )
        }

        // Sections are returned as account details, payout, then zip code. The zip cell shows the
        // zip code, or the no-zip-code text when it is null.
        return listOf(
            ProfileSectionUIModel(
                cells = listOf(
                    ProfileCell.InfoCell(
                        title = StringSource.Res(R.string.accountScreen_emailAddress_text),
                        subtitle = StringSource.String(user.email)
                    ),
                    ProfileCell.ButtonCell(
                        title = StringSource.Res(R.string.accountScreen_password_button),
                        toScreen = ProfileScreen.UPDATE_PASSWORD
                    )
                ),
            ),
            ProfileSectionUIModel(
                cells = listOfNotNull(
                    if (!user.phone.isVerified) {
                        // This cell exists only while the phone is unverified. listOfNotNull drops
                        // the null, so the payout section has two cells or one.
                        ProfileCell.ButtonCell(
                            title = StringSource.Res(R.string.accountScreen_verifyAccount_button),
                            toScreen = ProfileScreen.VERIFY_ACCOUNT
                        )
                    } else null,
                    ProfileCell.ButtonCell(
                        title = StringSource.Res(R.string.accountScreen_payPalAccount_button),
                        subtitle =
                        if (user.paymentMethod is UserAccountModel.PaymentMethod.PayPalAccount) {
                            // The is-check smart-casts paymentMethod, which makes the PayPal email
                            // reachable. The header above checks for any payment method, but this
                            // cell checks only for PayPalAccount.
                            StringSource.String(user.paymentMethod.email)
                        } else {
                            // A null payment method, or any kind other than PayPalAccount, shows
                            // the not-linked text here.
                            StringSource.Res(R.string.accountScreen_payPalNotLinked_button)
                        },
                        toScreen =
                        if (user.paymentMethod is UserAccountModel.PaymentMethod.PayPalAccount) {
                            // The same type check picks the target screen, so a linked PayPal
                            // account offers unlinking and every other case offers linking.
                            ProfileScreen.UNLINK_PAYPAL
                        } else {
                            ProfileScreen.LINK_PAYPAL
                        }
                    )
                ),
                header = readyIndicatorHeader,
                footer = ListFooterUIModel(
                    title = StringSource.Res(R.string.accountScreen_payPalFooter_text),
                    style = ListFooterUIModel.Style.START_ALIGNED
                )
            ),
            ProfileSectionUIModel(
                cells = listOf(
                    ProfileCell.ButtonCell(
                        title = StringSource.Res(R.string.accountScreen_zipCode_button),
                        complementaryLabel = user.zipCode?.let { StringSource.String(it) }
                            ?: StringSource.Res(R.string.accountScreen_noZipCode_text),
                        toScreen = ProfileScreen.ZIP_CODE
                    )
                ),
                footer = ListFooterUIModel(
                    title = StringSource.Res(R.string.accountScreen_zipCodeFooter_text),
                    style = ListFooterUIModel.Style.START_ALIGNED
                )
            )
        )
    }
}
