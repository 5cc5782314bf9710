/*
 * Sets a fixed toolbar title and a one-item list each time the screen attaches.
 */
package com.obletix.ciapp.common.debug

import android.view.View
import app.debug.cells.DebugCell
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseDebugController
import com.obletix.ciapp.debug.views.DeserializationTestOpener

/**
 * The common module's debug menu (Debug -> Test modules -> Common): opens the deserialization tests.
 */
class CommonDebugController : BaseDebugController() {

    override fun onAttach(view: View) {
        // The base class runs first, before the toolbar and items are touched here.
        super.onAttach(view)

        toolbar.bind(ToolbarUIModel(StringSource.String("Debug Common")))

        // Replaces the whole list on every attach.
        items = listOf(
                DebugCell.ButtonCell("Deserialization Tests", onClick = DeserializationTestOpener(this), iconDrawable = null)
        )
    }
}
