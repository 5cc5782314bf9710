/*
 * Enumerates cell types; OFFER is its only constant.
 */
package com.obletix.ciapp.ui.organisms

enum class OfferHorizontalCellType {
    OFFER
}
