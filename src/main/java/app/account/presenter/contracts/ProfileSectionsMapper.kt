/*
 * Builds the ordered list of profile-screen sections from an optional account and a flag that
 * turns on the debug section. It implements the RxJava Function interface, so it can be mapped
 * over a stream of pairs. Whether an account is present decides which first section is built, and
 * whether the account and sign-out sections exist at all. Sections that may be absent are nullable
 * and are dropped at the end, so the output order stays user, account, connection, links,
 * sign-out, debug. The presenter supplies the tap actions for signed-out users and the config
 * reader used for the feedback links.
 */
package app.account.presenter.contracts

import com.obletix.ciapp.BuildConfig
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.account.presenter.ProfilePresenter
import com.obletix.ciapp.account.view.ProfileLinkStyle
import com.obletix.ciapp.common.StringSource
import app.account.profile.ProfileCell
import app.account.profile.ProfileSectionUIModel
import app.ui.components.ProfileListHeaderUIModel
import app.ui.atoms.ProfileAuthenticationUIModel
import app.ui.atoms.SavingsInfoUIModel
import app.ui.atoms.UserJourneyUIModel
import com.obletix.ciapp.common.formatCurrency
import app.resource.state.Optional
import app.imageloader.ImageSource
import app.inappbrowser.BrowserConfig
import app.config.keys.ConfigKey
import kotlin.Pair
import io.reactivex.rxjava3.functions.Function

class ProfileSectionsMapper(private val presenter: ProfilePresenter) :
    Function<Pair<Optional<UserAccountModel>, Boolean>, List<ProfileSectionUIModel>> {

  override fun apply(array: Pair<Optional<UserAccountModel>, Boolean>): List<ProfileSectionUIModel> {
    // The pair's first value is the optional account and its second is the debug flag.
    val (userAccountOptional, showDebugSection) = array

    val user = userAccountOptional.value
    val userSection: ProfileSectionUIModel = user?.run {
      // Each false entry counts as one unfinished setup task, so the count is 0, 1 or 2; for
      // example, a verified phone with no payment method gives 1.
      val numTasksNeeded = listOf(
              phone.isVerified,
              paymentMethod != null
      ).count { it.not() }
      // Any unfinished task shows the warning subtitle, a plural built from the count (1 picks the
      // singular form); a count of zero shows the plain verified text.
      val cellModel = when {
        numTasksNeeded > 0 -> ProfileCell.UserJourneyCell(UserJourneyUIModel(
                email = StringSource.String(email),
                subtitle = UserJourneyUIModel.UserJourneySubtitle.WarningSubtitle(
                        StringSource.ResPlurals(
                                R.plurals.profileScreen_userJourneyNotVerified_text,
                                quantity = numTasksNeeded,
                                formatArgs = arrayOf(numTasksNeeded)
                        )
                ),
                showTopDivider = false
        ))
        else -> ProfileCell.UserJourneyCell(UserJourneyUIModel(
                email = StringSource.String(email),
                subtitle = UserJourneyUIModel.UserJourneySubtitle.NormalSubtitle(
                        StringSource.Res(R.string.profileScreen_userJourneyVerified_text)
                ),
                showTopDivider = false
        ))
      }
      ProfileSectionUIModel(cells = listOf(cellModel))
    } ?: run {
      // With no account, the first section offers join and sign-in actions bound to the presenter
      // instead of the user's details.
      ProfileSectionUIModel(
              cells = listOf(
                      ProfileCell.AuthenticationCell(
                              model = ProfileAuthenticationUIModel(
                                      joinTapped = ProfilePresenter.JoinTappedAction(presenter),
                                      signInTapped = ProfilePresenter.SignInTappedAction(presenter),
                                      showTopDivider = false
                              )
                      )
              )
      )
    }

    // Null when no account is present, so listOfNotNull leaves the section out for signed-out
    // users.
    val accountSection: ProfileSectionUIModel? = user?.run {
      // The total savings are formatted with the currency code USD, whatever the device locale;
      // the two history buttons open the payout and shopping-history screens.
      val items = listOf(
              ProfileCell.SavingsInfoCell(
                      savingsInfo = SavingsInfoUIModel(
                              StringSource.String(lifetimeSavings.totalSavings.formatCurrency("USD"))
                      )
              ),
              ProfileCell.ButtonCell(
                      title = StringSource.Res(R.string.profileScreen_payoutHistory_text),
                      titleIcon = ImageSource.DrawableSource(R.drawable.ic_payout_history),
                      toScreen = ProfileScreen.PAYOUT
              ),
              ProfileCell.ButtonCell(
                      title = StringSource.Res(R.string.profileScreen_redemptionHistory_text),
                      titleIcon = ImageSource.DrawableSource(R.drawable.ic_shopping_history),
                      toScreen = ProfileScreen.SHOPPING_HISTORY
              )
      )
      ProfileSectionUIModel(cells = items)
    }

    val connectionSection: ProfileSectionUIModel = run {
      // Feedback and bug-report links are only offered outside the production flavor.
      val items = listOf(
              ProfileCell.ButtonCell(
                      title = StringSource.Res(R.string.profileScreen_help_button),
                      toScreen = ProfileScreen.HELP
              ),
              ProfileCell.ButtonCell(
                      title = StringSource.Res(R.string.profileScreen_about_button),
                      toScreen = ProfileScreen.ABOUT
              )
      ) + if (BuildConfig.FLAVOR != "prod") {
        // Both survey hashes are read from the presenter's config reader every time the mapper
        // runs, not cached here.
        listOf(
                ProfileCell.FeedbackButtonCell(
                        title = StringSource.Res(R.string.profileScreen_feedback_button),
                        surveyHash = presenter.configReader.read(ConfigKey.SurveyMonkeyKey.FeedbackHashKey)
                ),
                ProfileCell.FeedbackButtonCell(
                        title = StringSource.Res(R.string.profileScreen_report_bug_button),
                        surveyHash = presenter.configReader.read(ConfigKey.SurveyMonkeyKey.ReportBugHashKey)
                )
        )
      } else {
        // In the prod flavor this empty list leaves only the help and about buttons.
        emptyList<ProfileCell>()
      }

      ProfileSectionUIModel(
              cells = items
      )
    }

    // This section is built for every user, signed in or not, and is the only one with a header;
    // all four links use the external style.
    val linksSection: ProfileSectionUIModel = ProfileSectionUIModel(
            cells = listOf(
                    ProfileCell.LinkCell(
                            StringSource.Res(R.string.profileScreen_storeSpecific_button),
                            link = BrowserConfig.StoreSpecific,
                            linkStyle = ProfileLinkStyle.EXTERNAL
                    ),
                    ProfileCell.LinkCell(
                            title = StringSource.Res(R.string.profileScreen_printableCoupons_button),
                            link = BrowserConfig.Untitled,
                            linkStyle = ProfileLinkStyle.EXTERNAL
                    ),
                    ProfileCell.LinkCell(
                            title = StringSource.Res(R.string.profileScreen_couponsCode_button),
                            link = BrowserConfig.CouponCodes,
                            linkStyle = ProfileLinkStyle.EXTERNAL
                    ),
                    ProfileCell.LinkCell(
                            title = StringSource.Res(R.string.profileScreen_brandPages_button),
                            link = BrowserConfig.Brands,
                            linkStyle = ProfileLinkStyle.EXTERNAL
                    )
            ),
            header = ProfileListHeaderUIModel(
                    StringSource.Res(R.string.profileScreen_moreFromCouponsHeader_text)
            )
    )

    // Sign-out exists only while an account is present, so signed-out users never see it.
    val signOutSection = user?.run {
      ProfileSectionUIModel(cells = listOf(ProfileCell.LogoutCell(
              title = StringSource.Res(R.string.profileScreen_signOut_text)
      )))
    }

    // The debug button depends only on the flag from the input pair, not on whether an account
    // exists.
    val debugSection = when {
      showDebugSection -> ProfileSectionUIModel(cells = listOf(ProfileCell.ButtonCell(
              title = StringSource.Res(R.string.profileScreen_debug_button),
              toScreen = ProfileScreen.DEBUG
      )))
      else -> null
    }

    // listOfNotNull drops the null account, sign-out and debug sections, so a signed-out user
    // without debug gets three sections.
    return listOfNotNull(userSection, accountSection, connectionSection, linksSection, signOutSection,
            debugSection)
  }
}
