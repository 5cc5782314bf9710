/*
 * Orders items by name with compareValues after casting both to RetailerGridContentUIModel; any
 * other type throws ClassCastException.
 */
package app.permission.disabled

import app.ui.components.RetailerGridContentUIModel

class RetailerSortKeyComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as RetailerGridContentUIModel).name, (b as RetailerGridContentUIModel).name)
    }
}
