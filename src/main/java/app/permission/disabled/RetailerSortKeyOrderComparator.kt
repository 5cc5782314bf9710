package app.permission.disabled

import app.ui.components.RetailerGridContentUIModel

class RetailerSortKeyOrderComparator<T> : Comparator<T> {
    override fun compare(o: T, p: T): Int {
        return compareValues((o as RetailerGridContentUIModel).name, (p as RetailerGridContentUIModel).name)
    }
}
