/*
 * Names each kind of cell that the retailers list can show.
 */
package com.obletix.ciapp.redeem.view.binder

enum class RetailersCellType {
    SCREEN_HEADER,
    TUTORIAL,
    REMAINING_STEPS_REMINDER,
    SEARCH_BAR,
    LIST_HEADER,
    RETAILER_ITEM,
    LIST_SEPARATOR,
    INFO_BOX,
    REQUEST_LOCATION_BUTTON
    }
