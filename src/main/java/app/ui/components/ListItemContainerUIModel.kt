/*
 * Holds the list of item models that one container displays.
 */
package app.ui.components

import app.ui.atoms.ListItemUIModel

data class ListItemContainerUIModel(val items: List<ListItemUIModel>)
