package com.obletix.ciapp.account.view.binder

/**
 * Row kinds for the shopping history list, one per cell layout.
 */
enum class ShoppingHistoryCellType {
    LIST_HEADER,
    REDEMPTION,
    LIST_SEPARATOR,
    INFO_BOX
}
