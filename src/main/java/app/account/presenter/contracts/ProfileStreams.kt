package app.account.presenter.contracts

import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import app.account.profile.ProfileSectionUIModel
import app.account.profile.SurveyUIModel
import app.deeplink.DeepLinkString
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Profile screen streams. Deep links arrive paired with the section they target. Refresh and
 * logout are Unit signals.
 */
interface ProfileStreams {
    fun getUserAccountStream(): Flowable<BrowserConfig>
    fun getDeepLinkStream(): Flowable<Pair<DeepLinkString.Section, DeepLinkModel>>
    fun getScreenStream(): Flowable<ProfileScreen>
    fun getTransactionsStream(): Flowable<List<ProfileSectionUIModel>>
    fun getRefreshStream(): Flowable<Unit>
    fun getCurrencyStream(): Flowable<ToolbarUIModel>
    fun getPayoutStream(): Flowable<SurveyUIModel>
    fun getLogoutStream(): Flowable<Unit>
}
