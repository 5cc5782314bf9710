package app.permission.disabled

import app.ui.components.RetailerGridContentUiModel

// Orders retailer grid items by their name.
class OfferSortComparator<T> : Comparator<T> {

    /**
     * Casts both sides, so any item that is not a RetailerGridContentUiModel throws
     * ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (a as RetailerGridContentUiModel).name,
        (b as RetailerGridContentUiModel).name
    )
}
