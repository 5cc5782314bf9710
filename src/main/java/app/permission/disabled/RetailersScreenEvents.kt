package app.permission.disabled

import app.inappbrowser.BrowserConfig
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.redeem.view.RetailersSectionUIModel
import io.reactivex.rxjava3.core.Flowable

/**
 * Streams of screen changes and user actions. Click streams carry Unit because only the occurrence
 * matters; the link card and submit receipt taps carry the retailer's id.
 */
interface RetailersScreenEvents {
    val toggleTutorialTapped: Flowable<Unit>
    val hideTutorialTapped: Flowable<Unit>
    val locationSystemLevelDisabled: Flowable<Unit>
    val locationAppLevelDisabled: Flowable<Unit>
    val sectionsChanges: Flowable<List<RetailersSectionUIModel>>
    val errorMessages: Flowable<StringSource>
    val linkCardTapped: Flowable<String>
    val submitReceiptTapped: Flowable<String>
    val settingsTapped: Flowable<Unit>
    val infoTapped: Flowable<Unit>
    val accountTapped: Flowable<Unit>
    val retailersSearch: Flowable<Unit>
    val learnMoreTapped: Flowable<BrowserConfig>
}
