package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.BTable
import app.geofence.db.Realm

/**
 * Runs once per provider; getTable caches the returned BTable afterwards.
 */
internal object BTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return BTable(provider)
    }
}
