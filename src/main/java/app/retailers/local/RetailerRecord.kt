package app.retailers.local

import app.category.cache.RetailerDatabaseFields
import com.obletix.ciapp.common.extensions.deserializeJson
import com.obletix.ciapp.common.extensions.serializeJson
import com.obletix.ciapp.retailers.model.RetailerModel
import app.category.cache.RealmModel

/**
 * Flat fields mirror model values beside the full serialized model in jsonModel. All defaults also
 * give a no-argument constructor.
 */
open class RetailerRecord(
        override var id: String = "",
        override var name: String = "",
        override var isUserLinked: Boolean = false,
        override var storeNameAlias: String = "",
        override var isUnlistedStore: Boolean = false,
        override var jsonModel: String = "{}") : RetailerDatabaseFields, RealmModel {

    /**
     * Deserialized again on every read. The !! throws if stored JSON fails to parse.
     */
    override val item: RetailerModel
        get() = jsonModel.deserializeJson()!!

    constructor(model: RetailerModel) : this(
            id = model.id,
            name = model.name,
            isUserLinked = model.userLinkState != RetailerModel.UserLinkState.Unlinked,
            storeNameAlias = model.storeNameAlias,
            isUnlistedStore = model.isUnlistedStore,
            jsonModel = model.serializeJson()!!
    )
}
