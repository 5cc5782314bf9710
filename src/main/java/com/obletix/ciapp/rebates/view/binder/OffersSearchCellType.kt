/*
 * Matches the three cell item kinds that the search controller builds: offers, info boxes and list
 * buttons.
 */
package com.obletix.ciapp.rebates.view.binder

enum class OffersSearchCellType {
    OFFER,
    INFO_BOX,
    LIST_BUTTON
}
