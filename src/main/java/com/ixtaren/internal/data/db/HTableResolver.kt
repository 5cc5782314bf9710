package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.HTable
import app.geofence.db.Realm

/**
 * Runs once per provider; getTable caches the returned HTable afterwards.
 */
internal object HTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return HTable(provider)
    }
}
