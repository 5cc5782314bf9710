/*
 * Lists the debug screens for each module: when the view attaches, it titles the toolbar and
 * replaces the inherited items with four button cells without icons. Each cell pushes that
 * module's debug controller onto the router.
 */
package com.obletix.ciapp.debug.views

import android.view.View
import app.debug.cells.DebugCell
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.account.debug.AccountDebugController
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.debug.CommonDebugController
import com.obletix.ciapp.common.views.debug.BaseDebugController
import com.obletix.ciapp.rebates.debug.RebatesDebugController
import com.obletix.ciapp.redeem.debug.RedeemDebugController

class ModulesDebugController: BaseDebugController() {

    override fun onAttach(view: View) {
        // The base class attach goes first, and the toolbar and items used below belong to that
        // base class.
        super.onAttach(view)

        toolbar.bind(ToolbarUIModel(StringSource.String("Debug Modules")))

        // Items are assigned again on every attach. Each onClick lambda builds its controller only
        // when it runs. The iconDrawable argument is null, so no icon is passed.
        items = (listOf(
                DebugCell.ButtonCell("Rebates",
                        onClick = { router.pushController(RebatesDebugController()) },
                        iconDrawable = null),
                DebugCell.ButtonCell("Redeem",
                        onClick = { router.pushController(RedeemDebugController()) },
                        iconDrawable = null),
                DebugCell.ButtonCell("Account",
                        onClick = { router.pushController(AccountDebugController()) },
                        iconDrawable = null),
                DebugCell.ButtonCell("Common",
                        onClick = { router.pushController(CommonDebugController()) },
                        iconDrawable = null)
        ))
    }
}
