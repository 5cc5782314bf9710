package app.account.presenter.contracts

import app.account.profile.PermissionUIModel
import app.ui.contracts.BasePresenterContract
import io.reactivex.rxjava3.core.Flowable

/**
 * Pairs the permission screen's actions with the streams that feed it.
 */
interface ShoppingBundle2 : BasePresenterContract {
    val shoppingView: ShoppingViewActions2
    val shoppingViewModels: PermissionViewModels
}

/**
 * The permission screen's content, its "maybe later" signal and the granted signal.
 */
interface PermissionViewModels {
    val permissionUIModel: Flowable<PermissionUIModel>
    val maybeLaterClicks: Flowable<Unit>
    val permissionGranted: Flowable<Unit>
}
