package com.obletix.ciapp.debug.views

import android.view.View
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.debug.model.DeserializationTestDebugController
import com.obletix.ciapp.common.views.debug.BaseDebugController

// Click handler that pushes the deserialization test screen onto the controller's router.
class DeserializationTestOpener(private val controller: BaseDebugController) : (View) -> Unit {

    /**
     * Pushes a new screen on each invocation. The clicked view is not used.
     */
    override fun invoke(view: View) {
        controller.router.pushController(DeserializationTestDebugController())
    }

}
