/*
 * Supplies the stream that decides whether debug access opens. Users who already have access get
 * true at once. Everyone else gets false first, then true for each burst of title taps that
 * qualifies.
 */
package app.account.presenter.contracts

import com.obletix.ciapp.account.presenter.ProfilePresenter
import com.obletix.ciapp.debug.views.DebugAccessController
import app.config.keys.ConfigKey
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PayoutCountSource constructor(private val presenter: ProfilePresenter) : Supplier<Observable<Boolean>> {
    override fun get(): Observable<Boolean> {
        return if (DebugAccessController.hasDebugAccess) {
            Observable.just(true)
        } else {
            // Emits true once the title was tapped the configured number of times within the time window.
            val requiredTaps = presenter.configReader.read<Any>(ConfigKey.DebugKey.TapsToEnableDebugKey).toString().toInt()
            // A batch closes after 15 seconds or at requiredTaps items, whichever comes first, and
            // only full batches pass; with 5 required, 5 taps inside one window emit true.
            presenter.titleTapped
                .buffer(TAPS_WINDOW_SECONDS, TimeUnit.SECONDS, Schedulers.computation(), requiredTaps)
                .filter(ListSizeMatcher(requiredTaps))
                .map(NonEmptyListMapper)
                .startWith(Observable.just(false))
        }
    }

    companion object {
        const val TAPS_WINDOW_SECONDS = 15L
    }
}
