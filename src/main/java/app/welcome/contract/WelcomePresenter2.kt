/*
 * Exposes the welcome screen's state as Flowables: displayed texts, a completion signal and
 * progress updates.
 */
package app.welcome.contract

import app.welcome.model.WelcomeUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

interface WelcomePresenter2 {
    val details: Flowable<WelcomeUIModel>
    val finished: Flowable<Unit>
    val progress: Flowable<ProgressState>
}
