/*
 * Fills a debug screen with one row per text appearance style, each showing the same sample
 * sentence so that rows differ only in styling. The toolbar and the row list come from
 * BaseDebugController and are set once the view has been bound.
 */
package app.ui.debug

import android.view.View
import app.debug.cells.DebugCell.ValueCell
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseDebugController

class FontsDebugController : BaseDebugController() {

    override fun onViewBound(view: View) {
        // The base class handles binding first, and the toolbar and items are only touched after
        // it returns.
        super.onViewBound(view)
        toolbar.bind(ToolbarUIModel(
                StringSource.String("Debug UI > Fonts")
        ))

        // There are twenty-one rows: seven sizes from XXSmall to ScreenTitle in the plain style,
        // then the same seven with .Medium, then the same seven with .Bold. Each label is the
        // style name with underscores written as dots. A new style needs its own row here, with a
        // label that matches its name.
        items = listOf(
                ValueCell("XXSmall", "This. is a quick lazy test!?", R.style.TextAppearance_XXSmall),
                ValueCell("XSmall", "This. is a quick lazy test!?", R.style.TextAppearance_XSmall),
                ValueCell("Small", "This. is a quick lazy test!?", R.style.TextAppearance_Small),
                ValueCell("Medium", "This. is a quick lazy test!?", R.style.TextAppearance_Medium),
                ValueCell("Large", "This. is a quick lazy test!?", R.style.TextAppearance_Large),
                ValueCell("XLarge", "This. is a quick lazy test!?", R.style.TextAppearance_XLarge),
                ValueCell("ScreenTitle", "This. is a quick lazy test!?", R.style.TextAppearance_ScreenTitle),
                ValueCell("XXSmall.Medium", "This. is a quick lazy test!?", R.style.TextAppearance_XXSmall_Medium),
                ValueCell("XSmall.Medium", "This. is a quick lazy test!?", R.style.TextAppearance_XSmall_Medium),
                ValueCell("Small.Medium", "This. is a quick lazy test!?", R.style.TextAppearance_Small_Medium),
                ValueCell("Medium.Medium", "This. is a quick lazy test!?", R.style.TextAppearance_Medium_Medium),
                ValueCell("Large.Medium", "This. is a quick lazy test!?", R.style.TextAppearance_Large_Medium),
                ValueCell("XLarge.Medium", "This. is a quick lazy test!?", R.style.TextAppearance_XLarge_Medium),
                ValueCell("ScreenTitle.Medium", "This. is a quick lazy test!?", R.style.TextAppearance_ScreenTitle_Medium),
                ValueCell("XXSmall.Bold", "This. is a quick lazy test!?", R.style.TextAppearance_XXSmall_Bold),
                ValueCell("XSmall.Bold", "This. is a quick lazy test!?", R.style.TextAppearance_XSmall_Bold),
                ValueCell("Small.Bold", "This. is a quick lazy test!?", R.style.TextAppearance_Small_Bold),
                ValueCell("Medium.Bold", "This. is a quick lazy test!?", R.style.TextAppearance_Medium_Bold),
                ValueCell("Large.Bold", "This. is a quick lazy test!?", R.style.TextAppearance_Large_Bold),
                ValueCell("XLarge.Bold", "This. is a quick lazy test!?", R.style.TextAppearance_XLarge_Bold),
                ValueCell("ScreenTitle.Bold", "This. is a quick lazy test!?", R.style.TextAppearance_ScreenTitle_Bold)
        )
    }

}
