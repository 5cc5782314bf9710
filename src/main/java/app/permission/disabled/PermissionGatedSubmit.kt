/*
 * Gates a receipt submission for one retailer on location permission, using the given activity.
 * The search-opened event is posted on every call. Only when location is granted does it return
 * the permission checker's submission stream; otherwise it returns an empty stream that completes
 * without items.
 */
package app.permission.disabled

import android.app.Activity
import app.dashboard.events.FlowEvent
import com.obletix.ciapp.redeem.presenter.RetailersPresenter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

class PermissionGatedSubmit(
    private val presenter: RetailersPresenter.Location,
    private val retailerId: String
) : Function<Activity, ObservableSource<out Any>> {
    override fun apply(t: Activity): ObservableSource<out Any> = with(presenter) {
        retailersPresenter.postEvent(FlowEvent.RetailerSearchOpened)
        if (retailersPresenter.locationChecker.isGranted) {
            retailersPresenter.permissionChecker
                .checkSubmission(retailerId, t)
                .a(Schedulers.io())
                .c(ResultWrapMapper)
        } else {
            Observable.empty()
        }
    }
}
