/*
 * Fixed set of three navigation tabs, each bundling a normal and a high-contrast accent color, the
 * id of its navigation item, and an offset.
 */
package app.ui.navigation

import androidx.annotation.IdRes
import app.ui.text.Value
import com.obletix.ciapp.R

/**
 * Offsets rise in declared order, from -0.04 for Rebates to 0.74 for Redeem.
 */
sealed class NavigationTab(
        val accentColor: Value,
        val accentHighContrastColor: Value,
        @IdRes val navigationId: Int,
        val offset: Float
) {
    object Rebates : NavigationTab(
            Value.ResValue(R.color.offers_accent_color),
            Value.ResValue(R.color.color0077C7),
            R.id.navigation_rebates,
            -0.04f
    )

    object ShoppingList : NavigationTab(
            Value.ResValue(R.color.mylist_accent_color),
            Value.ResValue(R.color.mylist_accentHighContrast_color),
            R.id.navigation_shoppinglist,
            0.34f
    )

    object Redeem : NavigationTab(
            Value.ResValue(R.color.redeem_accent_color),
            Value.ResValue(R.color.redeem_accentHighContrast_color),
            R.id.navigation_redeem,
            0.74f
    )
}
