/*
 * Names the four cell types that the offer details list can contain.
 */
package com.obletix.ciapp.rebates.view.binder

enum class OfferDetailsCellType {
    SCREEN_HEADER,
    PROGRESS,
    DESCRIPTION,
    DISCLAIMER
}
