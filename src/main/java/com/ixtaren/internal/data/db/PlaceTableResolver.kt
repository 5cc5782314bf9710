package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.PlaceTable
import app.geofence.db.Realm

/**
 * Runs once per provider; getTable caches the returned PlaceTable afterwards.
 */
internal object PlaceTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return PlaceTable(provider)
    }
}
