package app.account.presenter.contracts

import app.account.profile.ProfileSectionUIModel
import app.account.profile.SurveyUIModel
import app.deeplink.model.Section
import app.inappbrowser.BrowserConfig
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Profile screen streams. Deep links arrive paired with the section they target. The sign-up and
 * sign-in flows are Unit signals.
 */
interface ProfileStreams {
    val toolbarModel: Flowable<ToolbarUIModel>
    val profileSections: Flowable<List<ProfileSectionUIModel>>
    val screenNavigation: Flowable<ProfileScreen>
    val registerFlow: Flowable<Unit>
    val loginFlow: Flowable<Unit>
    val webPage: Flowable<BrowserConfig>
    val surveyModel: Flowable<SurveyUIModel>
    val deepLinkSegment: Flowable<Pair<Section, DeepLinkModel>>
}
