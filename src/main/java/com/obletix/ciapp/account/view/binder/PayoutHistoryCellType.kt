package com.obletix.ciapp.account.view.binder

/**
 * Row kinds for the payout history list, one per cell layout.
 */
enum class PayoutHistoryCellType {
    PAYOUT_HISTORY_ITEM,
    INFO_BOX,
    LIST_BUTTON
}
