/*
 * Builds a debug menu whose button cells each open a further UI debug screen through the router.
 * All setup happens in onAttach: the toolbar gets its title, then the cell list is assigned to the
 * inherited items property.
 */
package com.obletix.ciapp.ui.debug

import android.view.View
import app.ui.components.ToolbarUIModel
import app.ui.debug.FontsDebugController
import com.obletix.ciapp.common.pushController
import app.debug.cells.DebugCell
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseDebugController

/**
 * Holds no state of its own; toolbar, items, router and createIconDrawable all come from
 * BaseDebugController or its ancestors.
 */
class UIDebugController : BaseDebugController() {

    override fun onAttach(view: View) {
        // Runs the inherited attach handling before this screen touches toolbar and items.
        super.onAttach(view)
        toolbar.bind(ToolbarUIModel(title = StringSource.String("Debug UI")))
        // The list is rebuilt on every attach, in display order. Each target controller is created
        // inside its click lambda, so every tap pushes a fresh instance.
        items =
            listOf(
                DebugCell.ButtonCell(
                    title = "Colors",
                    onClick = {
                    },
                    iconDrawable = createIconDrawable('\uf53f')
                ),
                DebugCell.ButtonCell(
                    title = "Fonts",
                    onClick = {
                        router.pushController(FontsDebugController())
                    },
                    iconDrawable = createIconDrawable('\uf031')
                ),
                DebugCell.ButtonCell(
                    title = "Atoms",
                    onClick = {
                        router.pushController(UIAtomsDebugController())
                    },
                    iconDrawable = createIconDrawable('\uf5d2')
                ),
                DebugCell.ButtonCell(
                    title = "Molecules",
                    onClick = {
                        router.pushController(UIMoleculesDebugController())
                    },
                    iconDrawable = createIconDrawable('\uf471')
                ),
                DebugCell.ButtonCell(
                    title = "Organisms",
                    onClick = {
                        router.pushController(UIOrganismsDebugController())
                    },
                    iconDrawable = createIconDrawable('\uf67b')
                )
            )
    }
}
