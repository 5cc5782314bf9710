/*
 * Handles the outcome of a location permission request for the retailers screen. A granted state
 * posts a nearby-stores location permission event, starts a retailer load and emits one Unit. Any
 * other state yields an empty stream, so downstream sees nothing.
 */
package app.permission.disabled

import app.dashboard.events.FlowEvent
import app.permission.PermissionState
import com.obletix.ciapp.common.reporting.DataReporterPermissionContext
import com.obletix.ciapp.redeem.presenter.RetailersPresenter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

class RetailersPermissionMapper(private val presenter: RetailersPresenter.Location) : Function<PermissionState, ObservableSource<Unit>> {
    override fun apply(t: PermissionState): ObservableSource<Unit> = presenter.retailersPresenter.run {
        if (t == PermissionState.PermissionGranted) {
            postEvent(FlowEvent.LocationPermission(DataReporterPermissionContext.NEARBY_STORES))
            retailerInteractor.getRetailers().b(RetailersLoadHandler).d()
            Observable.just(Unit)
        } else {
            Observable.empty()
        }
    }
}
