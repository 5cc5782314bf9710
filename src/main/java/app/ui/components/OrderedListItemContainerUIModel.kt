/*
 * Holds the ordered-list item models that a container displays, in order.
 */
package app.ui.components

import app.ui.atoms.OrderedListItemUIModel

data class OrderedListItemContainerUIModel(val items: List<OrderedListItemUIModel>)
