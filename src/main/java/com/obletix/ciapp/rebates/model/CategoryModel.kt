/*
 * Groups a list of offers under a category with an id, display name and image URL.
 */
package com.obletix.ciapp.rebates.model

import com.obletix.ciapp.common.model.BaseModel

data class CategoryModel(
        val id: String,
        val name: String,
        val imageUrl: String,
        val offers: List<OfferModel>): BaseModel
