/*
 * Stores a RetailerModel as a database row. A few fields are copied into their own columns, and
 * the whole model is kept as JSON that getItem parses back.
 */
package app.retailers.local

import com.obletix.ciapp.common.extensions.deserializeJson
import com.obletix.ciapp.common.extensions.serializeJson
import com.obletix.ciapp.retailers.model.RetailerModel
import realm.query.RealmEntity

open class RetailerRecord(
        var id: String = "",
        var name: String = "",
        var isUserLinked: Boolean = false,
        var storeNameAlias: String = "",
        var isUnlistedStore: Boolean = false,
        var jsonModel: String = "{}") : RealmEntity<RetailerModel> {

    /**
     * The !! throws NullPointerException if deserialization yields null.
     */
    override fun getItem(): RetailerModel = jsonModel.deserializeJson(RetailerModel::class.java)!!

    constructor(model: RetailerModel) : this(
            id = model.id,
            name = model.name,
            isUserLinked = model.userLinkState != RetailerModel.UserLinkState.Unlinked,
            storeNameAlias = model.storeNameAlias,
            isUnlistedStore = model.isUnlistedStore,
            jsonModel = model.serializeJson()!!
    )
}
