/*
 * Names each kind of cell that the retailers search list can show.
 */
package com.obletix.ciapp.redeem.view.binder

enum class RetailersSearchCellType {
    LIST_HEADER,
    RETAILER_ITEM,
    INFO_BOX,
    LIST_BUTTON,
    LIST_SEPARATOR
}
