package app.ui.components

import app.ui.atoms.OrderedListItemUiModel

data class OrderedListItemContainerUIModel(val items: List<OrderedListItemUiModel>)
