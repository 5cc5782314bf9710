/*
 * Builds the root debug menu: when the view attaches, it sets the toolbar title and fills the
 * inherited item list with five button cells. Each cell pushes a further debug screen onto the
 * router.
 */
package com.obletix.ciapp.debug.views

import android.view.View
import app.debug.cells.DebugCell
import app.config.keys.ConfigKey
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseDebugController
import com.obletix.ciapp.ui.debug.UIDebugController

class HomeDebugController: BaseDebugController() {

    override fun onAttach(view: View) {
        // The base class attach runs first, and the toolbar, router and items used below all
        // belong to that base class.
        super.onAttach(view)

        toolbar.bind(ToolbarUIModel(StringSource.String("Debug Home")))

        // The list is rebuilt on every attach. Each controller is created only when its cell is
        // clicked. App config passes ConfigKey::class to its screen, and every icon comes from
        // createIconDrawable given a single character code.
        items = (listOf(
                DebugCell.ButtonCell("App information",
                        onClick = { router.pushController(ApplicationDebugController()) },
                        iconDrawable = createIconDrawable('\uf015')),
                DebugCell.ButtonCell("App config",
                        onClick = { router.pushController(AppConfigDebugController(ConfigKey::class)) },
                        iconDrawable = createIconDrawable('\uf085')),
                DebugCell.ButtonCell("UI",
                        onClick = { router.pushController(UIDebugController()) },
                        iconDrawable = createIconDrawable('\uf1fc')),
                DebugCell.ButtonCell("Test modules",
                        onClick = { router.pushController(ModulesDebugController()) },
                        iconDrawable = createIconDrawable('\uf0e8')),
                DebugCell.ButtonCell("Platform APIs",
                        onClick = { router.pushController(PlatformAPIDebugController()) },
                        iconDrawable = createIconDrawable('\uf6ff'))
        ))
    }
}
