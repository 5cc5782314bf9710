/*
 * Stores a category with its offers as Realm objects and turns them back into a CategoryModel,
 * converting each stored offer through its own getItem.
 */
package app.offers.entity

import com.obletix.ciapp.rebates.model.CategoryModel
import io.realm.RealmList
import realm.query.RealmEntity

open class CategoryEntity(
    open var id: String,
    open var name: String,
    open var imageUrl: String,
    open var offers: RealmList<OfferEntity>
) : RealmEntity<CategoryModel> {

    @Suppress("unused")
    constructor() : this("", "", "", RealmList())

    override fun getItem(): CategoryModel {
        return CategoryModel(
            id = id,
            name = name,
            imageUrl = imageUrl,
            offers = listOf(*offers.map { it.getItem() }.toTypedArray())
        )
    }
}
