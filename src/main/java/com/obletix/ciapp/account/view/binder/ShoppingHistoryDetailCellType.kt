package com.obletix.ciapp.account.view.binder

/**
 * Row kinds for the shopping history detail list, one per cell layout.
 */
enum class ShoppingHistoryDetailCellType {
    CENTERED_HEADER,
    LIST_HEADER,
    BASIC_CELL,
    REDEMPTION_RECEIPT,
    REDEMPTION_OFFER,
    LIST_SEPARATOR,
    LIST_BUTTON
}
