package app.account.presenter.contracts

import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import app.account.profile.ProfileSectionUIModel
import app.account.profile.SurveyUIModel
import app.deeplink.DeepLinkString
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import y.b.j0.b.g

/**
 * Profile screen streams. Deep links arrive paired with the section they target. Refresh and
 * logout are Unit signals.
 */
interface ProfileStreams {
    fun getUserAccountStream(): g<BrowserConfig>
    fun getDeepLinkStream(): g<Pair<DeepLinkString.Section, DeepLinkModel>>
    fun getScreenStream(): g<ProfileScreen>
    fun getTransactionsStream(): g<List<ProfileSectionUIModel>>
    fun getRefreshStream(): g<Unit>
    fun getCurrencyStream(): g<ToolbarUIModel>
    fun getPayoutStream(): g<SurveyUIModel>
    fun getLogoutStream(): g<Unit>
}
