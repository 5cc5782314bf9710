/*
 * Closed set of row types a profile list can show, each holding the UI model or text it renders.
 * Because the class is sealed, a when over ProfileCell can be exhaustive, so a new subtype must be
 * handled wherever cells are matched.
 */
package app.account.profile

import app.imageloader.ImageSource
import app.inappbrowser.BrowserConfig
import app.ui.atoms.ProfileAuthenticationUIModel
import app.ui.atoms.SavingsInfoUIModel
import app.ui.atoms.UserJourneyUIModel
import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.account.view.ProfileLinkStyle
import com.obletix.ciapp.common.StringSource

sealed class ProfileCell {
  data class AuthenticationCell(val model: ProfileAuthenticationUIModel) : ProfileCell()
  data class UserJourneyCell(val userJourney: UserJourneyUIModel) : ProfileCell()
  data class SavingsInfoCell(val savingsInfo: SavingsInfoUIModel) : ProfileCell()
  data class InfoCell(
    val title: StringSource,
    val subtitle: StringSource?
  ) : ProfileCell()

  /**
   * Row tied to an in-app ProfileScreen; only title and toScreen must be given, the rest default
   * to null.
   */
  data class ButtonCell(
    val title: StringSource,
    val titleIcon: ImageSource? = null,
    val subtitle: StringSource? = null,
    val complementaryLabel: StringSource? = null,
    val toScreen: ProfileScreen
  ) : ProfileCell()

  /**
   * Row carrying a browser configuration and a link style rather than an in-app screen.
   */
  data class LinkCell(
    val title: StringSource,
    val titleIcon: ImageSource? = null,
    val subtitle: StringSource? = null,
    val link: BrowserConfig,
    val linkStyle: ProfileLinkStyle
  ) : ProfileCell()

  data class LogoutCell(
    val title: StringSource
  ) : ProfileCell()

  /**
   * Carries a survey identifier string alongside its title.
   */
  data class FeedbackButtonCell(
    val title: StringSource,
    val surveyHash: String
  ) : ProfileCell()
}
