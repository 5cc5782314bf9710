/*
 * Offers one button for each module's platform-API debug screen. Attaching sets the toolbar title
 * and fills the items with three cells, and each cell pushes the matching controller.
 */
package com.obletix.ciapp.debug.views

import android.view.View
import app.debug.cells.DebugCell
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.account.debug.AccountPlatformAPIDebugController
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseModuleDebugController
import com.obletix.ciapp.rebates.debug.RebatesPlatformAPIDebugController
import com.obletix.ciapp.redeem.debug.RedeemPlatformAPIDebugController

/**
 * Extends BaseModuleDebugController, unlike the sibling menus, which extend BaseDebugController,
 * yet it uses the same toolbar, router and items members.
 */
class PlatformAPIDebugController: BaseModuleDebugController() {

    override fun onAttach(view: View) {
        super.onAttach(view)

        toolbar.bind(ToolbarUIModel(StringSource.String("Debug Platform APIs")))

        // The list is built with mutableListOf, whereas the sibling menus use listOf. Each
        // controller is created only when its cell is clicked, and no cell has an icon.
        items = (mutableListOf(
                DebugCell.ButtonCell("Account",
                        onClick = { router.pushController(AccountPlatformAPIDebugController()) },
                        iconDrawable = null),
                DebugCell.ButtonCell("Rebates",
                        onClick = { router.pushController(RebatesPlatformAPIDebugController()) },
                        iconDrawable = null),
                DebugCell.ButtonCell("Redeem",
                        onClick = { router.pushController(RedeemPlatformAPIDebugController()) },
                        iconDrawable = null)
        ))
    }

}
