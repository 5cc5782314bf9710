package app.permission.disabled

import app.ui.components.RetailerGridContentUIModel

// Orders retailer grid items by their name.
class OfferSortComparator<T> : Comparator<T> {

    /**
     * Casts both sides, so any item that is not a RetailerGridContentUIModel throws
     * ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (a as RetailerGridContentUIModel).name,
        (b as RetailerGridContentUIModel).name
    )
}
