/*
 * Runs a location permission prompt whose outcome is delivered to a listener as a PermissionState.
 * Before showing, getResultValue can return Skipped so the prompt never appears. Otherwise
 * onAttach binds text and image from the presenter's UI model and wires both buttons to the
 * presenter. It then reports Skipped or Allowed when the presenter's streams emit. Subscriptions
 * are set up before startActivity is called.
 */
package com.obletix.ciapp.account.view

import android.Manifest
import android.app.Activity
import android.view.View
import app.account.presenter.contracts.ShoppingBundle2
import com.obletix.ciapp.common.subscribeWithScope
import app.permission.PermissionChecker
import app.ui.text.setText
import app.ui.base.BindingListenerController
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.common.extensions.lazyInject
import app.ui.binding.AccountControllerPermissionBinding
import location.LocationProviderContract

class PermissionController :
    BindingListenerController<AccountControllerPermissionBinding>(inflateFunc = AccountControllerPermissionBinding::inflate) {

    /**
     * Skipped is used both for the up-front skip and for the later "maybe later" path. Allowed is
     * sent only after the permission is granted.
     */
    sealed class PermissionState {
        object Skipped : PermissionState()
        object Allowed : PermissionState()
    }


    val presenter: ShoppingBundle2 by lazyInject()
    private val locationSettings: LocationProviderContract by lazyInject()
    private val permissionChecker: PermissionChecker by lazyInject()

    /**
     * Back hides the presenter's view and returns true, which marks the event as handled.
     */
    override fun handleBack(): Boolean {
        presenter.shoppingView.hide()
        return true
    }

    // The screen is skipped when location is unavailable, already granted or permanently denied.
    override fun getResultValue(activity: Activity): PermissionState? {
        val permissionState =
            permissionChecker.checkState(Manifest.permission.ACCESS_FINE_LOCATION, activity)
        // This is true when location is off or fine location is already granted. In both cases
        // there is nothing to ask.
        val showBlocked = !locationSettings.isLocationEnabled() ||
                (permissionState == app.permission.PermissionState.PermissionGranted)

        // Tracing the cases: with location on and the state Denied.Permanent, the result is
        // Skipped. With location on and the permission neither granted nor permanently denied, the
        // result is null and no result is given here.
        return if (permissionState == app.permission.PermissionState.Denied.Permanent ||
            showBlocked
        ) {
            PermissionState.Skipped
        } else null
    }


    override val isToolbarEnabled: Boolean
        get() = false
    override val isBottomNavEnabled: Boolean
        get() = false

    override fun onAttach(view: View) {
        updateBottomNav()
        binding.permissionButton.setOnClickListener {
            presenter.shoppingView.startDetails(activity!!)
        }
        binding.mayBeLaterButton.setOnClickListener {
            presenter.shoppingView.showDetails()
        }
        presenter.shoppingViewModels.permissionUIModel.subscribeWithScope(helper) {
            binding.apply {
                titleHeaderView.bind(it.header)
                descriptionTextView.setText(it.description)
                permissionImage.loadImageFrom(it.permissionImage)
                permissionButton.setText(it.permissionButtonTitle)
                mayBeLaterButton.setText(it.maybeLaterButtonTitle)

            }
        }
        presenter.shoppingViewModels.maybeLaterClicks.subscribeWithScope(helper) {
            // If no listener is set, this result is dropped.
            listener?.onResult(PermissionState.Skipped)
        }
        presenter.shoppingViewModels.permissionGranted.subscribeWithScope(helper) {
            listener?.onResult(PermissionState.Allowed)
        }
        // This is called last, so the streams above are already subscribed before the presenter
        // starts.
        presenter.shoppingView.startActivity(activity!!)
    }
}
