/*
 * Wraps SearchActions as a String callback that passes each category id to categoryTapped.
 */
package com.obletix.ciapp.rebates.view.binder

import app.rebates.presenter.SearchActions

class OffersListHeaderCategoryTapped(
    private val receiver: SearchActions
) : (String) -> Unit {

    override fun invoke(categoryId: String) {
        receiver.categoryTapped(categoryId)
    }
}
