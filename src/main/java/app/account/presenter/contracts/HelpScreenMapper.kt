/*
 * Builds the help screen as a single section of three in-app links. The first two links are fixed.
 * The contact link's parameters come from the optional user account passed to apply.
 */
package app.account.presenter.contracts

import com.obletix.ciapp.account.model.UserAccountModel
import app.account.profile.ProfileCell
import app.account.profile.ProfileSectionUIModel
import app.resource.state.Optional
import app.inappbrowser.BrowserConfig
import app.inappbrowser.ContactParamsBuilder
import com.obletix.ciapp.R
import com.obletix.ciapp.account.view.ProfileLinkStyle
import com.obletix.ciapp.common.StringSource
import io.reactivex.rxjava3.functions.Function

object HelpScreenMapper : Function<Optional<UserAccountModel>, List<ProfileSectionUIModel>> {

    override fun apply(t: Optional<UserAccountModel>): List<ProfileSectionUIModel> {

        val firstCell = ProfileCell.LinkCell(
            title = StringSource.Res(R.string.helpScreen_howItWorks_button),
            link = BrowserConfig.HowItWorks,
            linkStyle = ProfileLinkStyle.IN_APP
        )
        val secondCell = ProfileCell.LinkCell(
            title = StringSource.Res(R.string.helpScreen_faq_button),
            link = BrowserConfig.Faq,
            linkStyle = ProfileLinkStyle.IN_APP
        )
        // The Optional goes to withUser unchanged, whether empty or not, and the builder's params
        // are read right after that call to build the ContactUs link.
        val thirdCell = ProfileCell.LinkCell(
            title = StringSource.Res(R.string.helpScreen_contactUs_button),
            link = BrowserConfig.ContactUs(ContactParamsBuilder().withUser(t).params),
            linkStyle = ProfileLinkStyle.IN_APP
        )

        // The one section lists the links in this order: how it works, FAQ, contact us.
        return listOf(
            ProfileSectionUIModel(
                cells = listOf(firstCell, secondCell, thirdCell)
            )
        )
    }
}
