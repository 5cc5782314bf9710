package app.shoppinglist.list

/** A row that may be dragged to another place in the list. */
interface Reorderable {
    fun canReorder(): Boolean
}
