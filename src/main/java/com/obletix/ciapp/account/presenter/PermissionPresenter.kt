package com.obletix.ciapp.account.presenter

import android.Manifest
import android.app.Activity
import app.account.profile.PermissionUIModel
import app.account.presenter.contracts.ShoppingBundle2
import app.account.presenter.contracts.ShoppingViewActions2
import app.account.presenter.contracts.TransactionViewModels
import app.ui.text.Value
import app.shared.core.common.hasPermission
import app.imageloader.ImageSource
import location.LocationProviderContract
import app.dashboard.events.AppNavigator
import app.dashboard.events.FlowEvent
import app.shared.core.common.navigation.NavigationMode
import app.permission.LocationGateway
import app.ui.atoms.TitleHeaderUiModel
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
import org.koin.core.context.GlobalContext

class PermissionPresenter : BasePresenter(), ShoppingBundle2, ShoppingViewActions2, TransactionViewModels {

    val dismissEvents: Flowable<Unit>
    val permissionResults: Flowable<Unit>
    /**
     * Assigned once in init; a read before that would throw.
     */
    lateinit var permissionData: Flowable<PermissionUIModel>

    override val shoppingView: ShoppingViewActions2 = this
    override val shoppingViewModels: TransactionViewModels = this

    override val transactionStream: Flowable<PermissionUIModel>
        get() = permissionData

    /**
     * Dismissal events, both "maybe later" and hide, are exposed through retryStream.
     */
    override val retryStream: Flowable<Unit>
        get() = dismissEvents

    /**
     * Permission outcomes are exposed through closeStream.
     */
    override val closeStream: Flowable<Unit>
        get() = permissionResults

    override val screen = AppNavigator.PermissionFlow(NavigationMode.Standard)

    private val permissionChecker: LocationProviderContract by lazy(LazyThreadSafetyMode.NONE) {
        GlobalContext.get().koin.get<LocationProviderContract>()
    }
    private val permissionRequester: LocationGateway by lazy(LazyThreadSafetyMode.NONE) {
        GlobalContext.get().koin.get<LocationGateway>()
    }

    private val activityAttached = PublishSubject.create<Activity>()
    private val permissionRequested = PublishSubject.create<Activity>()
    private val maybeLaterTapped = PublishSubject.create<Unit>()
    private val dismissRequested = PublishSubject.create<Unit>()

    init {
        val titleHeader = TitleHeaderUiModel(
            titleTextStringSource = StringSource.Res(R.string.permissionScreen_locationPermissionTitle_text),
            imageSource = ImageSource.DrawableSource(R.drawable.ic_location),
            showImageBorder = false,
            percentageOfScreenWidthForRound = 0.277f,
            roundImageTintColor = Value(R.color.permissionScreen_locationPermissionDots_tintColor)
        )

        val uiModel = PermissionUIModel(
            titleHeader = titleHeader,
            descriptionTextStringSource = StringSource.Res(R.string.permissionScreen_locationPermissionDescription_text),
            illustration = ImageSource.DrawableSource(R.drawable.ic_location_permission_image),
            positiveButtonText = StringSource.Res(R.string.permissionScreen_locationPermission_button_text),
            negativeButtonText = StringSource.Res(R.string.permissionScreen_maybeLater_button_text)
        )

        permissionData = Flowable.just(uiModel)

        // Emits Unit when the flow can continue, either from the attach check or after an explicit
        // request.
        permissionResults = Observable.merge(
            activityAttached.flatMap {
                // If access is already granted, the flow continues as soon as an activity
                // attaches.
                if (permissionChecker.hasPermission()) {
                    Observable.just(Unit)
                } else if (permissionRequester.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    QLog.d("Presenter") { "Pending location permission request found, waiting for result" }
                    permissionRequester.awaitPermissionResult(Manifest.permission.ACCESS_FINE_LOCATION, it)
                        .filter { granted -> granted }
                        .flatMap { Observable.just(Unit) }
                } else {
                    // Nothing granted and nothing pending: wait for the user to tap the button.
                    Observable.empty<Unit>()
                }
            },
            permissionRequested.flatMap {
                // Recorded on every tap, before the system request is made.
                addEvent(FlowEvent.LocationPermission(DataReporterPermissionContext.JOIN_FLOW))
                // The request's result value is discarded; completion alone moves the flow on.
                permissionRequester.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, it).toObservable().map { Unit }
            }
        ).toFlowable(BackpressureStrategy.DROP)

        dismissEvents = Observable.merge(maybeLaterTapped, dismissRequested).toFlowable(BackpressureStrategy.DROP)
    }

    override fun showDetails() {
        maybeLaterTapped.onNext(Unit)
    }

    override fun startDetails(activity: Activity) {
        permissionRequested.onNext(activity)
    }

    override fun hide() {
        dismissRequested.onNext(Unit)
    }

    override fun startActivity(activity: Activity) {
        // Base setup runs before the attach check can emit a result.
        super.startActivity()
        activityAttached.onNext(activity)
    }

}
