/*
 * Fixes the title string, subtitle string and two accent colours for each of three screens as
 * sealed singletons, so a when over ScreenTitle can be exhaustive.
 */
package app.ui.components

import com.obletix.ciapp.R

/**
 * All four values are Android resource ids, to be resolved through a Context or Resources before
 * display.
 */
sealed class ScreenTitle(
    val titleRes: Int,
    val subtitleRes: Int,
    val highContrastColorRes: Int,
    val lightColorRes: Int
) {
    object OffersTitle : ScreenTitle(
        titleRes = R.string.screenTitleView_offersTitle_text,
        subtitleRes = R.string.screenTitleView_offersSubTitle_text,
        highContrastColorRes = R.color.color0077C7,
        lightColorRes = R.color.offers_accentLight_color
    )

    object MyListTitle : ScreenTitle(
        titleRes = R.string.screenTitleView_myListTitle_text,
        subtitleRes = R.string.screenTitleView_myListSubTitle_text,
        highContrastColorRes = R.color.mylist_accentHighContrast_color,
        lightColorRes = R.color.mylist_accentLight_color
    )

    object RetailersTitle : ScreenTitle(
        titleRes = R.string.screenTitleView_retailersTitle_text,
        subtitleRes = R.string.screenTitleView_retailersSubTitle_text,
        highContrastColorRes = R.color.redeem_accentHighContrast_color,
        lightColorRes = R.color.redeem_accentLight_color
    )
}
