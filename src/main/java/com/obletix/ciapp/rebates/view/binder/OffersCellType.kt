/*
 * Enumerates the nine cell types that the offers list can contain.
 */
package com.obletix.ciapp.rebates.view.binder

enum class OffersCellType {
    SCREEN_HEADER,
    TUTORIAL,
    REMAINING_STEPS_REMINDER,
    SEARCH_BAR,
    BUTTON_COLLECTION_BAR,
    LIST_HEADER,
    HORIZONTAL_OFFERS,
    LIST_SEPARATOR,
    INFO_BOX
}
