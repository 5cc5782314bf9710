package com.obletix.ciapp.debug.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType

/**
 * The gate before the debug menus: opening it grants debug access for the rest of this run of the
 * app and closes it again, so the profile shows its debug section from then on.
 */
class DebugAccessController : Controller() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        View(inflater.context)

    // Closes once its push has ended, so the profile beneath it comes back with its subscriptions.
    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        if (changeType == ControllerChangeType.PUSH_ENTER) {
            accessGranted = true
            router.popController(this)
        }
    }

    companion object {
        var accessGranted = false

        val hasDebugAccess: Boolean
            get() = accessGranted
    }
}
