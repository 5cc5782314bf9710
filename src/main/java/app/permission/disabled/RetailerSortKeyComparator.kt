package app.permission.disabled

import app.ui.components.RetailerGridContentUiModel

class RetailerSortKeyComparator<T> : Comparator<T> {
    override fun compare(o: T, p: T): Int {
        return y.b.j0.i.a.a((o as RetailerGridContentUiModel).name, (p as RetailerGridContentUiModel).name)
    }
}
