/*
 * Closed set of section kinds for an offer detail view, each wrapping exactly one value, so a when
 * over DetailSection can be exhaustive without an else branch.
 */
package app.offers.search.ui

import app.ui.atoms.OfferDescriptionUIModel
import app.ui.atoms.OfferDetailsHeaderUIModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.ui.atoms.ProgressBarUIModel

sealed class DetailSection {
    data class Header(val details: OfferDetailsHeaderUIModel) : DetailSection()
    data class Progress(val details: ProgressBarUIModel) : DetailSection()
    data class Description(val details: OfferDescriptionUIModel) : DetailSection()
    /**
     * Disclaimer carries only a string source rather than a dedicated UI model.
     */
    data class Disclaimer(val details: StringSource) : DetailSection()
}
