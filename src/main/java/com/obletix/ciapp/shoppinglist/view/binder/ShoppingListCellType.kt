package com.obletix.ciapp.shoppinglist.view.binder

/**
 * Row kinds for the shopping list, one per cell layout.
 */
enum class ShoppingListCellType {
    SCREEN_HEADER,
    TUTORIAL,
    REMAINING_STEPS_REMINDER,
    MY_LIST_ITEM,
    LIST_SEPARATOR,
    INFO_BOX,
    LIST_HEADER,
    LIST_BUTTON
}
