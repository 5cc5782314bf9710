/*
 * Maps a click on an offer cell to that offer's id.
 */
package app.ui.offers

import io.reactivex.rxjava3.functions.Function

internal class OfferTapMapper(val offer: OfferHorizontalCell.Offer) : Function<Unit, String> {
    override fun apply(t: Unit): String = offer.offer.id
}
