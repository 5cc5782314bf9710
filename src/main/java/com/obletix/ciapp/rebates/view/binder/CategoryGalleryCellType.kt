/*
 * Lists the cell types of the category gallery; offers are the only kind.
 */
package com.obletix.ciapp.rebates.view.binder

enum class CategoryGalleryCellType {
    OFFER
}
