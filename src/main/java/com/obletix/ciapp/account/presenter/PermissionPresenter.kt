/*
 * Drives the location permission screen, which has a fixed UI model and two outcome streams. A
 * permission tap posts an analytics event and makes one system request, whose result is shared. A
 * granted result goes to permissionResults, and any other result goes to dismissEvents alongside
 * maybe-later and hide. When an activity attaches, the presenter checks whether access is already
 * granted or a request is still outstanding, so a grant can complete the flow without a new tap.
 */
package com.obletix.ciapp.account.presenter

import android.Manifest
import android.app.Activity
import app.account.profile.PermissionUIModel
import app.account.presenter.contracts.ShoppingBundle2
import app.account.presenter.contracts.ShoppingViewActions2
import app.account.presenter.contracts.PermissionViewModels
import app.ui.text.Value
import app.imageloader.ImageSource
import location.LocationProviderContract
import app.dashboard.events.AppNavigator
import app.dashboard.events.FlowEvent
import app.dashboard.events.PermissionRequestType
import app.permission.PermissionState
import app.permission.LocationGateway
import app.ui.atoms.TitleHeaderUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.common.reporting.DataReporterPermissionContext
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class PermissionPresenter : BasePresenter(), ShoppingBundle2, ShoppingViewActions2, PermissionViewModels {

    val dismissEvents: Flowable<Unit>
    val permissionResults: Flowable<Unit>
    /**
     * Assigned once in init, before anything can read it through permissionUIModel.
     */
    lateinit var permissionData: Flowable<PermissionUIModel>

    override val shoppingView: ShoppingViewActions2 = this
    override val shoppingViewModels: PermissionViewModels = this

    override val permissionUIModel: Flowable<PermissionUIModel>
        get() = permissionData

    /**
     * Dismissal events: "maybe later", hide and a refused request.
     */
    override val maybeLaterClicks: Flowable<Unit>
        get() = dismissEvents

    /**
     * Permission outcomes.
     */
    override val permissionGranted: Flowable<Unit>
        get() = permissionResults

    override val navigator: AppNavigator = AppNavigator.PermissionRequest(PermissionRequestType.Location)

    /**
     * Both lazies are first touched inside stream lambdas, so the dependency lookup waits until
     * the first attach or permission tap.
     */
    private val permissionChecker: LocationProviderContract by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<LocationProviderContract>()
    }
    private val permissionRequester: LocationGateway by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<LocationGateway>()
    }

    /**
     * Fed by startActivity; each activity triggers one check of the current permission.
     */
    private val activityAttached = PublishSubject.create<Activity>()
    /**
     * Fed by startDetails with the activity that the system request needs.
     */
    private val permissionRequested = PublishSubject.create<Activity>()
    /**
     * Fed by showDetails; it feeds dismissEvents.
     */
    private val maybeLaterTapped = PublishSubject.create<Unit>()
    /**
     * Fed by hide; it feeds dismissEvents without any request taking place.
     */
    private val dismissRequested = PublishSubject.create<Unit>()

    init {
        // A static header; its offset and tint values are passed through unchanged.
        val titleHeader = TitleHeaderUIModel(
            title = StringSource.Res(R.string.permissionScreen_locationPermissionTitle_text),
            titleImage = ImageSource.DrawableSource(R.drawable.ic_location),
            isSquiggleImageVisible = false,
            dotPatternXOffset = 0.277f,
            dotsTintColor = Value.ResValue(R.color.permissionScreen_locationPermissionDots_tintColor)
        )

        val uiModel = PermissionUIModel(
            header = titleHeader,
            description = StringSource.Res(R.string.permissionScreen_locationPermissionDescription_text),
            permissionImage = ImageSource.DrawableSource(R.drawable.ic_location_permission_image),
            permissionButtonTitle = StringSource.Res(R.string.permissionScreen_locationPermission_button_text),
            maybeLaterButtonTitle = StringSource.Res(R.string.permissionScreen_maybeLater_button_text)
        )

        // Emits the single model once to each subscriber.
        permissionData = Flowable.just(uiModel)

        // One system request a tap, shared by the granted and the refused outcome.
        val requested = permissionRequested.flatMap {
            // The analytics event is posted on every tap, before the request is made.
            postEvent(FlowEvent.LocationPermission(DataReporterPermissionContext.JOIN_FLOW))
            permissionRequester.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, it).toObservable()
        }.share()

        // Emits Unit when access is granted, either from the attach check or after an explicit
        // request.
        permissionResults = Observable.merge(
            activityAttached.flatMap {
                // There are three cases. If access is already granted, Unit is emitted at once. If
                // a request is still outstanding, it is watched and only its granted state passes.
                // Otherwise the attach emits nothing and the screen waits for a tap.
                if (permissionChecker.hasPermission()) {
                    Observable.just(Unit)
                } else if (permissionRequester.hasRequested(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    QLog.logDebug("Presenter") { "Pending location permission request found, waiting for result" }
                    permissionRequester.observeState(Manifest.permission.ACCESS_FINE_LOCATION, it)
                        .filter { state -> state == PermissionState.PermissionGranted }
                        .flatMap { Observable.just(Unit) }
                } else {
                    Observable.empty<Unit>()
                }
            },
            requested.filter { state -> state == PermissionState.PermissionGranted }.map { Unit }
        ).toFlowable(BackpressureStrategy.DROP)

        // A refused request moves the flow on as "maybe later" does.
        dismissEvents = Observable.merge(maybeLaterTapped, dismissRequested,
            requested.filter { state -> state != PermissionState.PermissionGranted }.map { Unit }
        ).toFlowable(BackpressureStrategy.DROP)
    }

    /**
     * Reports a maybe-later tap into dismissEvents.
     */
    override fun showDetails() {
        maybeLaterTapped.onNext(Unit)
    }

    /**
     * Starts the permission request from the given activity.
     */
    override fun startDetails(activity: Activity) {
        permissionRequested.onNext(activity)
    }

    override fun hide() {
        dismissRequested.onNext(Unit)
    }

    /**
     * refresh runs before the activity is pushed, so the permission check on attach comes after
     * it.
     */
    override fun startActivity(activity: Activity) {
        refresh()
        activityAttached.onNext(activity)
    }

}
