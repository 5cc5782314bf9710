/*
 * Models the rows of the offer-details list as a sealed hierarchy. Each variant wraps one UI model
 * and fixes its OfferDetailsCellType, which matches the type each binder is constructed with.
 */
package app.offers.search.cell

import app.ui.atoms.OfferDescriptionUIModel
import app.ui.atoms.OfferDetailsHeaderUIModel
import app.ui.base.CellItem
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.rebates.view.binder.OfferDetailsCellType
import com.obletix.ciapp.ui.atoms.ProgressBarUIModel

sealed class OfferDetailsCell(type: OfferDetailsCellType) : CellItem<OfferDetailsCellType>(type) {

    data class Header(val screenHeader: OfferDetailsHeaderUIModel) : OfferDetailsCell(OfferDetailsCellType.SCREEN_HEADER)

    data class Progress(val progressBar: ProgressBarUIModel) : OfferDetailsCell(OfferDetailsCellType.PROGRESS)

    data class Description(val description: OfferDescriptionUIModel) : OfferDetailsCell(OfferDetailsCellType.DESCRIPTION)

    /**
     * Holds text as a StringSource rather than a UI model; DisclaimerBinder sets it on a plain
     * TextView.
     */
    data class Disclaimer(val disclaimer: StringSource) : OfferDetailsCell(OfferDetailsCellType.DISCLAIMER)
}
