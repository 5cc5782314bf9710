/*
 * Builds the About screen as one section, emitted once through an Observable: three in-app link
 * cells (terms, privacy policy, and a Ccpa link) and a centered footer. The input only reaches the
 * Ccpa link; every other value is fixed or read from the clock.
 */
package app.account.presenter.contracts

import app.account.profile.ProfileCell
import app.account.profile.ProfileSectionUIModel
import app.resource.state.Optional
import app.inappbrowser.BrowserConfig
import com.obletix.ciapp.R
import com.obletix.ciapp.account.view.ProfileLinkStyle
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.molecules.ListFooterUIModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import org.joda.time.DateTime

/**
 * Because it returns an Observable rather than a list, this Function fits operators such as
 * flatMap or switchMap.
 */
object AboutScreenMapper : Function<Optional<String>, Observable<List<ProfileSectionUIModel>>> {

    override fun apply(t: Optional<String>): Observable<List<ProfileSectionUIModel>> {
        val termConditionsCell = ProfileCell.LinkCell(
            title = StringSource.Res(R.string.aboutScreen_termCondition_button),
            link = BrowserConfig.TermsOfUse,
            linkStyle = ProfileLinkStyle.IN_APP
        )
        val privacyPolicyCell = ProfileCell.LinkCell(
            title = StringSource.Res(R.string.aboutScreen_privacyPolicy_button),
            link = BrowserConfig.PrivacyPolicy,
            linkStyle = ProfileLinkStyle.IN_APP
        )
        // Whatever t.value holds is passed straight into BrowserConfig.Ccpa, including null when
        // the Optional is empty.
        val sellMyInfoCell = ProfileCell.LinkCell(
            title = StringSource.Res(R.string.aboutScreen_doNotSellMyInfo_button),
            link = BrowserConfig.Ccpa(t.value),
            linkStyle = ProfileLinkStyle.IN_APP
        )

        // Observable.just emits this single list and then completes. The footer's format arguments
        // are the current year, read from the device clock each time apply runs, and a fixed
        // string literal.
        return Observable.just(
            listOf(
                ProfileSectionUIModel(
                    cells = listOf(termConditionsCell, privacyPolicyCell, sellMyInfoCell),
                    footer = ListFooterUIModel(
                        title = StringSource.Res(
                            R.string.aboutScreen_versionFooter_text,
                            arrayOf<Any?>(
                                DateTime().year().get(),
                                "6.0.2.201117172"
                            )
                        ),
                        style = ListFooterUIModel.Style.CENTERED
                    )
                )
            )
        )
    }
}
