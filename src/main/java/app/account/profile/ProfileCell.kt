package app.account.profile

import app.imageloader.ImageSource
import app.inappbrowser.BrowserConfig
import app.ui.atoms.ProfileAuthenticationUIModel
import app.ui.atoms.SavingsInfoUIModel
import app.ui.atoms.UserJourneyUIModel
import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.account.view.ProfileLinkStyle
import com.obletix.ciapp.common.StringSource

internal sealed class ProfileCell {
  data class Authentication(val model: ProfileAuthenticationUIModel) : ProfileCell()
  data class UserJourney(val userJourney: UserJourneyUIModel) : ProfileCell()
  data class SavingsInfo(val savingsInfo: SavingsInfoUIModel) : ProfileCell()
  data class Info(
    val title: StringSource,
    val subtitle: StringSource?
  ) : ProfileCell()

  data class Button(
    val title: StringSource,
    val titleIcon: ImageSource? = null,
    val subtitle: StringSource? = null,
    val complementaryLabel: StringSource? = null,
    val toScreen: ProfileScreen
  ) : ProfileCell()

  data class Link(
    val title: StringSource,
    val titleIcon: ImageSource? = null,
    val subtitle: StringSource? = null,
    val link: BrowserConfig,
    val linkStyle: ProfileLinkStyle
  ) : ProfileCell()

  data class Logout(
    val title: StringSource
  ) : ProfileCell()

  data class FeedbackButton(
    val title: StringSource,
    val surveyHash: String
  ) : ProfileCell()
}
